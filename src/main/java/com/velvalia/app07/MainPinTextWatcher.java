/*
 * Copies typing in the main activity's hidden PIN field onto its PIN boxes, filling one box for
 * each character. When the fourth character arrives, it queues message 6000 on the activity's
 * handler after 200 ms.
 */
package com.velvalia.app07;

import android.text.Editable;
import android.text.TextWatcher;

class MainPinTextWatcher implements TextWatcher {
  final ActivityMain activity;

  public MainPinTextWatcher(ActivityMain activity) {
    this.activity = activity;
    activity.hiddenPinInput.requestFocus();
  }

  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
  }

  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
  }

  public void afterTextChanged(Editable s) {
    // A delete that was already handled sets this flag; the text change it causes is skipped once
    // and the flag is cleared.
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
      // Each box shows a fixed placeholder character, never the digit that was typed.
      activity.pinBoxes[activity.pinLength].setText("0");
      activity.pinLength += 1;
    }

    if (strLen == 4)
      activity.handler.sendEmptyMessageDelayed(6000, 200L);
  }
}
