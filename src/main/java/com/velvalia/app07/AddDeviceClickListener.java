/*
 * Turns a click on ActivityMain into a start of ActivitySetting, whose result comes back to
 * ActivityMain through its activity-result callback.
 */
package com.velvalia.app07;

import android.content.Intent;
import android.view.View;

/**
 * Opens settings with request code 0; clicks are ignored while main.busy is set.
 */
class AddDeviceClickListener implements View.OnClickListener {

    final ActivityMain main;
    AddDeviceClickListener(ActivityMain actMain) {
        main = actMain;
    }

    @Override
    public void onClick(View v) {

        if (!main.busy) {
            // An explicit intent with no extras.
            Intent intent = new Intent();
            intent.setClass(main, ActivitySetting.class);
            main.startActivityForResult(intent, 0);
        }// end if
    }
}
