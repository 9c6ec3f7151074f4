/*
 * Drives the snapshot button of the live screen. In playback it acts as play/pause and keeps
 * playing, the camera's paused flag and the button drawable in agreement. In other modes it writes
 * the latest frame to a snapshot folder on external storage, asks the media scanner to index the
 * file and reports success or failure in a dialog.
 */
package com.velvalia.app07;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;

import com.velvalia.squla.R;

import java.io.File;

/**
 * In playback (liveViewType 2) this button toggles pause and play; otherwise it saves the last frame
 * as a snapshot.
 */
class SnapshotClickListener implements View.OnClickListener {
    final ActivityLiveView liveView;

    SnapshotClickListener(ActivityLiveView actLiveView) {
        liveView = actLiveView;
    }

    public void onClick(View v) {
        // in playback mode the button toggles pause / play
        if (ActivityMain.liveViewType == 2) {
            // Playing: playbackPaused off, control 2 sent, pause drawable shown. Not playing:
            // playbackPaused on, control 1 sent, play drawable shown.
            liveView.playing = !liveView.playing;
            if (liveView.playing) {
                liveView.camera.setPlaybackPaused(false);
                liveView.camera.sendPlaybackControl(2);
                liveView.snapshotButton.setBackgroundResource(R.drawable.btn_selor_playback_pause);
            } else {
                liveView.camera.setPlaybackPaused(true);
                liveView.camera.sendPlaybackControl(1);
                liveView.snapshotButton.setBackgroundResource(R.drawable.btn_selor_playback_play);
            }

        } else {
            if (ActivityLiveView.isSdCardMounted()) {
                File snapshotDir;
                // Files go to a snapshot folder at the root of external storage. mkdir is tried
                // only when the folder is missing, and a SecurityException abandons the snapshot
                // without any message.
                snapshotDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/snapshot");
                if (!snapshotDir.exists()) {
                    try {
                        snapshotDir.mkdir();
                    } catch (SecurityException ex) {
                        return;
                    }
                }
                String absoluteFilePath = snapshotDir.getAbsoluteFile().toString();
                // The name from buildTimestampName is joined to the folder path with a slash to
                // form the full file path.
                String name = absoluteFilePath + "/" + ActivityLiveView.buildTimestampName();

                Bitmap bmp = null;

                if (liveView.liveView != null) {
                    // If the live view is absent, bmp stays null.
                    bmp = liveView.liveView.getLastFrame();
                }
                // No available frame counts as a failure to save.
                boolean saved;
                if (bmp != null) {
                    saved = liveView.saveBitmapToFile(name, bmp);
                } else {
                    saved = false;
                }
                if (saved)
                {
                    String[] paths = new String[1];
                    paths[0] = name;
                    // Only a saved file is passed to the media scanner, as a single path with no
                    // MIME type, so that it becomes visible to other apps. ScanCompletedListener
                    // receives the result.
                    MediaScannerConnection.scanFile(liveView,
                            paths, null, new ScanCompletedListener(this));

                    DialogUtil.showMessage(liveView,
                            liveView.getText(R.string.tips_snapshot1).toString());

                } else {
                    DialogUtil.showMessage(liveView,
                            liveView.getText(R.string.tips_snapshot0).toString());
                }

            } else {
                // Without mounted external storage nothing is written, and only the storage
                // message is shown.
                DialogUtil.showMessage(liveView,
                        liveView.getText(R.string.tips_save1).toString());
            }
        }
    }
}
