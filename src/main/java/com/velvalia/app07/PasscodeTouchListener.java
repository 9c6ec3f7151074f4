/*
 * Any touch on the watched view moves focus to the hidden PIN field and forces the soft keyboard
 * open.
 */
package com.velvalia.app07;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class PasscodeTouchListener implements View.OnTouchListener {
  final ActivityPasscodeLock activity;

  PasscodeTouchListener(ActivityPasscodeLock activity) {
    this.activity = activity;
  }

  public boolean onTouch(View v, MotionEvent event) {
    activity.hiddenInput.requestFocus();
    InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(activity.hiddenInput.findFocus(), InputMethodManager.SHOW_FORCED);
    // Returning false leaves the touch to the view's own handling.
    return false;
  }
}
