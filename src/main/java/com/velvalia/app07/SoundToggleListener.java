package com.velvalia.app07;

import android.view.View;

import com.velvalia.squla.R;

/**
 * Each click flips soundOn; without a camera nothing happens.
 */
class SoundToggleListener implements View.OnClickListener {
    final ActivityLiveView liveView;

    SoundToggleListener(ActivityLiveView actLiveView) {
        liveView = actLiveView;
    }

    public void onClick(View v) {
        if (liveView.camera == null) {
        } else {
            // True shows the sound-on drawable and calls startSound; false shows sound-off and
            // calls stopSound. The same flag goes to changeCamIndex on a camera change.
            liveView.soundOn = !liveView.soundOn;
            if (liveView.soundOn) {
                liveView.soundButton
                        .setBackgroundDrawable(liveView.getResources().getDrawable(
                                R.drawable.btn_selor_sound_on));
                liveView.camera.startSound();
            } else {
                liveView.soundButton
                        .setBackgroundDrawable(liveView.getResources().getDrawable(
                                R.drawable.btn_selor_sound_off));
                liveView.camera.stopSound();
            }
        }
    }
}
