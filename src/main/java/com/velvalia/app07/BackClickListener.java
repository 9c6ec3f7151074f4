/*
 * Ties the live view's back button to ActivityLiveView.quit, so the button and the 6000 message
 * share one exit path.
 */
package com.velvalia.app07;

import android.view.View;

/**
 * Does only quit, the same call the 6000 message makes.
 */
class BackClickListener implements View.OnClickListener {
    final ActivityLiveView liveView;

    BackClickListener(ActivityLiveView actLiveView) {
        liveView = actLiveView;
    }

    public void onClick(View v) {
        liveView.quit();
    }
}
