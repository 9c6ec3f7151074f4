/*
 * Cancel button handler for the settings screen: it sets a cancelled result and finishes the
 * activity.
 */
package com.velvalia.app07;

import android.app.Activity;
import android.view.View;

class CancelSettingClickListener implements View.OnClickListener {
  final ActivitySetting activity;

  CancelSettingClickListener(ActivitySetting activity) {
    this.activity = activity;
  }

  public void onClick(View v) {
    // RESULT_CANCELED tells the caller nothing was saved.
    activity.setResult(Activity.RESULT_CANCELED);
    activity.finish();
  }
}
