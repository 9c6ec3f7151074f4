/*
 * Applies messages from the camera connection to the live or playback screen held in liveView.
 * Connection codes update statusText, and 5003 to 5005 also disable the control buttons. 5111 and
 * 5112 store the frame rate, session mode and resolution on liveView and rebuild both info texts
 * from the stored values. Playback codes update playing, playbackEnded and playbackTime and show
 * the state together with the current playback time. ActivityMain.liveViewType decides which
 * apply: recording messages act only when it is 1, and playback texts change only when it is not.
 */
package com.velvalia.app07;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.p2p.model.PlayControlResponse;
import com.velvalia.squla.R;

class LiveViewHandler extends Handler {
    final ActivityLiveView liveView;

    LiveViewHandler(ActivityLiveView actLiveView) {
        liveView = actLiveView;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only case 8 reads data, and it checks data for null and length before parsing.
        Bundle b = msg.getData();
        byte[] data = null;

        if (b != null)
            data = b.getByteArray("data");

        // Each code is handled on its own. The fields they share, such as frameRate, sessionMode,
        // videoWidth, videoHeight and sessionClosed, persist on liveView between messages.
        switch (msg.what) {
            case 5002: // no network
                if (liveView.statusText != null)
                    liveView.statusText.setText(liveView.getText(R.string.tips_no_network));
                break;
            case 5006: // session closed
                // Only this case reads msg.obj. A null device skips abnormalDisconnect and the
                // sessionClosed flag but still shows the session-closed text.
                P2PDevice pdev = (P2PDevice) msg.obj;
                if (pdev != null) {
                    pdev.abnormalDisconnect();
                    // Once set, sessionClosed keeps later 5007 messages from replacing the
                    // session-closed text.
                    liveView.sessionClosed = true;
                }
                if (liveView.statusText != null) {
                    liveView.statusText.setText(liveView.getText(R.string.info_session_closed));
                }

                break;

            case 5007: // connected
                if (liveView.statusText != null && liveView.sessionClosed == false) {
                    liveView.statusText.setText(liveView.getText(R.string.info_connected));
                }

                break;

            case 5111: // connection mode and frame rate

                // arg1 is the frame rate N; arg2 sets the mode label: 0 shows P2P, 1 shows RLY,
                // anything else leaves it blank.
                liveView.frameRate = msg.arg1;
                // The frame rate and mode are stored so that a later 5112 can rebuild the same
                // session text without receiving them again.
                liveView.sessionMode = msg.arg2;

                String pendingInfo, sessionInfo, resInfo;
                // session Info
                pendingInfo = "";
                if (liveView.sessionMode == 0) {
                    pendingInfo = "P2P";
                } else if (liveView.sessionMode == 1) {
                    pendingInfo = "RLY";
                }

                // Resolution Info
                if (liveView.videoWidth != 0 && liveView.videoHeight != 0) {
                    // With videoWidth 640 and videoHeight 480 the label reads 640X480. A zero
                    // dimension leaves resolutionText unchanged.
                    resInfo = String.format("%dX%d", liveView.videoWidth, liveView.videoHeight);
                    if (liveView.resolutionText != null) {
                        liveView.resolutionText.setText(resInfo);
                    }
                }

                // Example: arg1 15, arg2 1 and fpsText "12" give "RLY, N=15, 12FPS". An unknown
                // mode leaves the text starting with ", N=".
                sessionInfo = String.format("%s, N=%d, %sFPS", pendingInfo, liveView.frameRate, liveView.fpsText);
                if (liveView.sessionInfoText != null) {
                    liveView.sessionInfoText.setText(sessionInfo);

                }

                break;
            case 5112: // video resolution
                // This stores the new size and rebuilds the same two texts as 5111, using the
                // frame rate and mode that 5111 last stored.
                liveView.videoWidth = msg.arg1;
                liveView.videoHeight = msg.arg2;
                pendingInfo = "";
                if (liveView.sessionMode == 0) {
                    pendingInfo = "P2P";
                } else if (liveView.sessionMode == 1) {
                    pendingInfo = "RLY";
                }

                // Resolution Info
                if (liveView.videoWidth != 0 && liveView.videoHeight != 0) {
                    resInfo = String.format("%dX%d", liveView.videoWidth, liveView.videoHeight);
                    if (liveView.resolutionText != null) {
                        liveView.resolutionText.setText(resInfo);
                    }
                }

                sessionInfo = String.format("%s, N=%d, %sFPS", pendingInfo, liveView.frameRate, liveView.fpsText);
                if (liveView.sessionInfoText != null) {
                    liveView.sessionInfoText.setText(sessionInfo);
                }


                break;
            case 5113: // camera index changed
                // The camera index is compared first, so a message that repeats the current index
                // leaves the camera index and the spinner untouched.
                if (liveView.camera.camIndex != msg.arg2) {
                    liveView.camera.camIndex = msg.arg2;
                    liveView.camIndexSpinner.setSelection(msg.arg2);
                }


                break;
            case 5114: // remote recording state, live mode only
                if (ActivityMain.liveViewType == 1 && liveView.remoteRecordingLayout != null) {
                    // arg2 0 re-enables manual recording and hides the recording banner; any other
                    // value disables the button and shows the banner. recording is kept in step,
                    // so the next RecordToggleListener press flips from the state the device
                    // reported.
                    if (msg.arg2 == 0) {
                        liveView.manualRecordButton.setEnabled(true);
                        liveView.remoteRecordingLayout.setVisibility(View.INVISIBLE);
                        liveView.recording = false;
                    } else {
                        liveView.manualRecordButton.setEnabled(false);
                        liveView.remoteRecordingLayout.setVisibility(View.VISIBLE);
                        liveView.recording = true;
                    }
                }

                break;
            case 5003: // wrong device id
                // The three failure codes disable the same five controls, each only if present.
                // Only the status text differs between them.
                if (liveView.snapshotButton != null) {
                    liveView.snapshotButton.setEnabled(false);
                }
                if (liveView.soundButton != null) {
                    liveView.soundButton.setEnabled(false);
                }
                if (liveView.manualRecordButton != null) {
                    liveView.manualRecordButton.setEnabled(false);
                }
                if (liveView.intercomButton != null) {
                    liveView.intercomButton.setEnabled(false);
                }
                if (liveView.camIndexSpinner != null) {
                    liveView.camIndexSpinner.setEnabled(false);
                }
                if (liveView.statusText != null) {
                    liveView.statusText.setText(liveView.getText(R.string.info_connect_wrong_did));
                }

                break;
            case 5004: // wrong password
                if (liveView.snapshotButton != null) {
                    liveView.snapshotButton.setEnabled(false);
                }
                if (liveView.soundButton != null) {
                    liveView.soundButton.setEnabled(false);
                }
                if (liveView.manualRecordButton != null) {
                    liveView.manualRecordButton.setEnabled(false);
                }
                if (liveView.intercomButton != null) {
                    liveView.intercomButton.setEnabled(false);
                }
                if (liveView.camIndexSpinner != null) {
                    liveView.camIndexSpinner.setEnabled(false);
                }
                if (liveView.statusText != null) {
                    liveView.statusText.setText(liveView.getText(R.string.info_connect_wrong_pwd));
                }
                break;
            case 5005: // connect failed
                if (liveView.snapshotButton != null) {
                    liveView.snapshotButton.setEnabled(false);
                }
                if (liveView.soundButton != null) {
                    liveView.soundButton.setEnabled(false);
                }
                if (liveView.manualRecordButton != null) {
                    liveView.manualRecordButton.setEnabled(false);
                }
                if (liveView.intercomButton != null) {
                    liveView.intercomButton.setEnabled(false);
                }
                if (liveView.camIndexSpinner != null) {
                    liveView.camIndexSpinner.setEnabled(false);
                }

                if (liveView.statusText != null) {
                    liveView.statusText.setText(liveView.getText(R.string.info_connect_fail));
                }

                // A positive connect status replaces the connect-failed text with the
                // wrong-password text.
                if (liveView.camera.getConnectStatus() > 0) {
                    liveView.statusText.setText(liveView.getText(R.string.info_connect_wrong_pwd));
                }

                break;
            case 5211: // playback reached its end
                // playbackEnded is set in every mode; status, button and toast change only outside live
                // mode.
                liveView.playbackEnded = true;
                if (ActivityMain.liveViewType != 1) {
                    System.out.println(" playback OM_IOCTRL_RECORD_PLAY_END");

                    String timeString, statusString;
                    // The end text is shown with the current playbackTime. playing is cleared and
                    // the play drawable restored, so the next SnapshotClickListener press sets
                    // playing again and sends control 2.
                    timeString = ActivityEventList.formatTime(liveView.playbackTime);
                    statusString = String.format("%s, %s", liveView.getText(R.string.playback_play_end), timeString);
                    liveView.statusText.setText(statusString);

                    liveView.playing = false;
                    liveView.snapshotButton.setBackgroundResource(R.drawable.btn_selor_playback_play);
                    Toast.makeText(liveView, liveView.getText(R.string.playback_play_end),
                            Toast.LENGTH_SHORT).show();
                }
                break;

            case 8: // playback control response
                // Playback control replies are ignored in live mode. A reply without data, or
                // shorter than 12 bytes, is dropped before PlayControlResponse parses it.
                if (ActivityMain.liveViewType != 1 && data != null && data.length >= 12) {
                    PlayControlResponse pResult = new PlayControlResponse(data, 0);

                    // Commands 1 and 2 show the paused or playing text with playbackTime. Command
                    // 0 handles the start reply, and command 4 sets playEndReceived on the camera.
                    // Any other command is only logged.
                    if (pResult.getCommand() == 1) {
                        String timeString, statusString;
                        timeString = ActivityEventList.formatTime(liveView.playbackTime);
                        statusString = String.format("%s, %s", liveView.getText(R.string.playback_paused), timeString);
                        liveView.statusText.setText(statusString);
                    } else if (pResult.getCommand() == 2) {
                        String timeString, statusString;
                        timeString = ActivityEventList.formatTime(liveView.playbackTime);
                        statusString = String.format("%s, %s", liveView.getText(R.string.playback_playing), timeString);
                        liveView.statusText.setText(statusString);
                    } else if (pResult.getCommand() == 0) {
                        // Command 0 clears playbackEnded; a negative result shows the failure text with
                        // playbackTimeText.
                        liveView.playbackEnded = false;
                        System.out.println("IOCTRL_RECORD_PLAY_START, m_bPlaybackEnd=false");

                        if (pResult.getResult() < 0)  //if playback fail
                        {
                            String statusString;
                            // The failure text uses playbackTimeText rather than the formatted
                            // playbackTime that the other statuses show.
                            statusString = String.format("%s, %s", liveView.getText(R.string.playback_fail), liveView.playbackTimeText);
                            liveView.statusText.setText(statusString);
                        }
                    } else if (pResult.getCommand() == 4) {
                        liveView.camera.setPlayEndReceived(true);
                    }
                    System.out.println(" IOCTRL_TYPE_RECORD_PLAYCONTROL_RESP, cmd=" + pResult.getCommand()
                            + ", result=" + pResult.getResult());
                }
                break;

            case 5212:
                // 5212 only hides offlineLayout.
                liveView.offlineLayout.setVisibility(View.GONE);
                break;
            case 5213:
                // 5213 shows offlineLayout, disables manual recording, hides the recording banner
                // and sets recording to true. The next RecordToggleListener press would therefore
                // call stopManualRecord.
                liveView.offlineLayout.setVisibility(View.VISIBLE);
                liveView.manualRecordButton.setEnabled(false);
                liveView.remoteRecordingLayout.setVisibility(View.INVISIBLE);
                liveView.recording = true;
                break;
            case 6000:
                liveView.quit();
                break;
            case 6001: // playback clock tick, one second
                // Each tick adds 1000 ms and redraws the playing status, so a playbackTime of
                // 60000 becomes 61000.
                liveView.playbackTime += 1000;

                String timeString, statusString;
                timeString = ActivityEventList.formatTime(liveView.playbackTime);
                statusString = String.format("%s, %s", liveView.getText(R.string.playback_playing), timeString);
                liveView.statusText.setText(statusString);

                break;
            default:
                break;
        }

        // The base Handler.handleMessage does nothing, so this call adds no behaviour beyond the
        // switch.
        super.handleMessage(msg);
    }
}
