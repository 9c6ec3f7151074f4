/*
 * Copies typing in the passcode screen's hidden field onto its PIN boxes. When the fourth
 * character arrives, it sends the current lockMode to the handler after 200 ms.
 */
package com.velvalia.app07;

import android.text.Editable;
import android.text.TextWatcher;

public class PasscodeTextWatcher implements TextWatcher {
  final ActivityPasscodeLock activity;

  public PasscodeTextWatcher(ActivityPasscodeLock activity) {
    this.activity = activity;
    activity.hiddenInput.requestFocus();
  }

  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
  }

  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
  }

  public void afterTextChanged(Editable s) {
    // PasscodeKeyListener sets this flag after clearing the box itself; skipping here stops a
    // second box from being cleared.
    if (activity.deletePressed)
    {
      activity.deletePressed = false;
      return;
    }

    // The on-screen keyboard deletes with no key event: a shorter text clears the slot it left.
    if (s.length() < activity.pinLength) {
      activity.pinLength = s.length();
      activity.pinBoxes[activity.pinLength].setText("");
      return;
    }

    if (s.length() == 0) return;

    int strLen = s.toString().length();
    if (strLen <= 4) {
      activity.pinBoxes[activity.pinLength].setText("0");
      activity.pinLength += 1;
    }

    // Example: in mode 3 the fourth digit queues message 3, and the handler then stores the first
    // entry.
    if (strLen == 4)
      activity.handler.sendEmptyMessageDelayed(activity.lockMode, 200L);
  }
}
