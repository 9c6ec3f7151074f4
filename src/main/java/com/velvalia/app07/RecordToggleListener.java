/*
 * Handles the manual record button for liveView and keeps the recording flag in step with the
 * start and stop calls it makes.
 */
package com.velvalia.app07;

import android.view.View;

/**
 * Each click flips recording and calls startManualRecord or stopManualRecord; without a camera
 * nothing happens.
 */
class RecordToggleListener implements View.OnClickListener {
    final ActivityLiveView liveView;

    RecordToggleListener(ActivityLiveView actLiveView) {
        liveView = actLiveView;
    }

    public void onClick(View v) {
        if (liveView.camera == null) {
        } else {
            liveView.recording = liveView.recording ^ true;

            if (liveView.recording) {
                // The button is disabled when recording starts. This class never re-enables it;
                // LiveViewHandler does when a 5114 message carries arg2 0.
                liveView.manualRecordButton.setEnabled(false);
                liveView.camera.startManualRecord();
            } else {
                liveView.camera.stopManualRecord();
            }
        }
    }
}
