/*
 * Acts on a completed four-digit entry on the passcode lock screen. The message code is the
 * activity's lockMode, which the text watcher sends. Mode 1 unlocks into the main screen. Mode 2
 * checks the old PIN before a change. Modes 3 and 4 take the new PIN twice and save it only when
 * both entries match.
 */
package com.velvalia.app07;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.velvalia.squla.R;

class PasscodeHandler extends Handler {
  final ActivityPasscodeLock activity;

  PasscodeHandler(ActivityPasscodeLock activity) {
    this.activity = activity;
  }

  /**
   * The stored pinCode has one character in front of the PIN, so only the rest is compared; a null
   * or empty setting never matches.
   */
  private static boolean matchesStoredPin(String pinCode) {
    String setting = ActivityMain.pinCode;
    return setting != null && setting.length() != 0 && setting.substring(1).equals(pinCode);
  }

  public void handleMessage(Message msg) {
    switch (msg.what) {
    case 1:
      String pinCode = activity.hiddenInput.getText().toString();

      // A wrong PIN clears the boxes and stays in mode 1, so the user can try again.
      if (!matchesStoredPin(pinCode)) {
        activity.clearPinInput();

        DialogUtil.showMessage(activity, activity.getText(R.string.pin_lock_wrong_pin).toString());
      } else {
        activity.closeAndFinish();

        Intent it = new Intent(activity, ActivityMain.class);
        activity.startActivity(it);

        activity.finish();
        activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
      }break;
    case 2:
      String pinCode2 = activity.hiddenInput.getText().toString();
      if (!matchesStoredPin(pinCode2)) {
        activity.clearPinInput();

        DialogUtil.showAlert(activity, activity.getText(R.string.tips), activity.getText(R.string.pin_lock_wrong_pin), activity.getText(R.string.btn_ok));
      } else {
        activity.tipsView.setText(activity.getText(R.string.pin_lock_enter1));
        activity.lockCheckBox.setVisibility(View.VISIBLE);
        activity.clearPinInput();
        // Switching to mode 3 makes the next four digits the first entry of the new PIN.
        activity.lockMode = 3;
      }
      break;
    case 3:
      activity.tipsView.setText(activity.getText(R.string.pin_lock_enter2));

      // The first entry is kept in firstPin so that mode 4 can compare the second entry with it.
      activity.firstPin = activity.hiddenInput.getText().toString();

      System.out.println(" first PIN entry kept");
      activity.clearPinInput();
      activity.lockMode = 4;
      break;
    case 4:
      if (activity.hiddenInput.getText().toString().equals(activity.firstPin)) {
        // The lock check box state is saved together with the new PIN.
        ActivityPasscodeLock.savePinCode(activity, activity.lockCheckBox.isChecked(), activity.firstPin);
        System.out.println("Twice PIN code is OK");

        activity.closeAndFinish();
      } else {
        activity.clearPinInput();
        activity.tipsView.setText(activity.getText(R.string.pin_lock_enter1));
        // A mismatch starts again from the first entry, and the earlier firstPin is replaced by
        // the next entry.
        activity.lockMode = 3;

        DialogUtil.showAlert(activity, activity.getText(R.string.tips), activity.getText(R.string.pin_lock_dont_match), activity.getText(R.string.btn_ok));
      }

      break;
    }
  }
}
