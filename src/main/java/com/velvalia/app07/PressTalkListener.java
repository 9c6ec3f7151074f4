/*
 * Connects the press-to-talk button to the camera held by liveView by checking the motion event's
 * action on each touch.
 */
package com.velvalia.app07;

import android.view.MotionEvent;
import android.view.View;

/**
 * Calls startTalk on press and stopTalk on release, only when a camera exists.
 */
class PressTalkListener implements View.OnTouchListener {
    final ActivityLiveView liveView;

    PressTalkListener(ActivityLiveView actLiveView) {
        liveView = actLiveView;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

            if (liveView.camera != null)
                liveView.camera.startTalk();

        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (liveView.camera != null)
                liveView.camera.stopTalk();
        }
        // Returning false lets the view's own onTouchEvent still run, so pressed state and click
        // handling keep working.
        return false;
    }
}
