package com.velvalia.app07;

import android.view.View;
import android.widget.AdapterView;

/**
 * Sends camera changes to the device only in live mode (liveViewType 1).
 */
class LiveCamSelectListener implements AdapterView.OnItemSelectedListener {
    final ActivityLiveView liveView;

    LiveCamSelectListener(ActivityLiveView actLiveView) {
        liveView = actLiveView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        System.out.println(" spinnerCamIndex.setOnItemSelectedListener, id=" + id);
        if (ActivityMain.liveViewType == 1) {
            // the first selection comes from setting up the spinner and is skipped
            if (liveView.spinnerArmed) {
                liveView.camera.changeCamIndex(position, liveView.soundOn);

            }
            // From then on spinnerArmed stays true, so every later selection is sent along with the
            // soundOn flag.
            if (!liveView.spinnerArmed)
                liveView.spinnerArmed = true;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }
}
