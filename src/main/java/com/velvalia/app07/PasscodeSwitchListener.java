package com.velvalia.app07;

import android.widget.CompoundButton;

class PasscodeSwitchListener implements CompoundButton.OnCheckedChangeListener {
  final ActivityPasscodeLock activity;

  PasscodeSwitchListener(ActivityPasscodeLock activity) {
    this.activity = activity;
  }

  /**
   * Toggling saves the existing code with the new state; with no stored code the switch changes
   * nothing.
   */
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (ActivityMain.pinLockSetting.length() != 0) {
      String pinLockCode = ActivityMain.pinLockSetting.substring(1);
      ActivityPasscodeLock.savePinLock(activity, isChecked, pinLockCode);
    }
  }
}
