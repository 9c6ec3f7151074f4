/*
 * Click handler on the passcode lock screen that closes the screen through the activity's
 * closeAndFinish.
 */
package com.velvalia.app07;

import android.view.View;

class PasscodeClickListener implements View.OnClickListener {
  final ActivityPasscodeLock activity;

  PasscodeClickListener(ActivityPasscodeLock activity) {
    this.activity = activity;
  }

  public void onClick(View v) {
    activity.closeAndFinish();
  }
}
