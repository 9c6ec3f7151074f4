/*
 * Saves the existing PIN again with the switch's new checked state each time it is toggled; with
 * no stored PIN nothing is saved.
 */
package com.velvalia.app07;

import android.widget.CompoundButton;

class PasscodeSwitchListener implements CompoundButton.OnCheckedChangeListener {
  final ActivityPasscodeLock activity;

  PasscodeSwitchListener(ActivityPasscodeLock activity) {
    this.activity = activity;
  }

  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (ActivityMain.pinCode.length() != 0) {
      String pinLockCode = ActivityMain.pinCode.substring(1);
      ActivityPasscodeLock.savePinCode(activity, isChecked, pinLockCode);
    }
  }
}
