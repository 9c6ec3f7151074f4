package com.velvalia.app07;

import android.view.View;

/**
 * Does only quit2, the same call the 6000 message makes.
 */
class ReconnectClickListener implements View.OnClickListener {
    final ActivityLiveView liveView;

    ReconnectClickListener(ActivityLiveView actLiveView) {
        liveView = actLiveView;
    }

    public void onClick(View v) {
        liveView.quit2();
    }
}
