/*
 * Handles the delete key on the passcode screen by clearing the last filled PIN box and lowering
 * pinLength.
 */
package com.velvalia.app07;

import android.view.KeyEvent;
import android.view.View;

class PasscodeKeyListener implements View.OnKeyListener {
  final ActivityPasscodeLock activity;

  PasscodeKeyListener(ActivityPasscodeLock activity) {
    this.activity = activity;
  }

  public boolean onKey(View v, int keyCode, KeyEvent event) {
    // delete key pressed down
    if ((keyCode == KeyEvent.KEYCODE_DEL) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
      activity.pinLength -= 1;

      // A delete with no boxes filled resets pinLength to 0 and sets no flag.
      if (activity.pinLength < 0) {
        activity.deletePressed = false;
        activity.pinLength = 0;
      } else {
        activity.pinBoxes[activity.pinLength].setText("");

        // Tells the text watcher to skip the text change this delete causes, since the box is
        // already cleared here.
        activity.deletePressed = true;
      }
    }

    // Returning false lets the field apply the deletion itself.
    return false;
  }
}
