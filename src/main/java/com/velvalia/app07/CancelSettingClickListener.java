package com.velvalia.app07;

import android.view.View;

class CancelSettingClickListener implements View.OnClickListener {
  final ActivitySetting activity;

  CancelSettingClickListener(ActivitySetting activity) {
    this.activity = activity;
  }

  public void onClick(View v) {
    // Result 0 tells the caller nothing was saved.
    activity.setResult(0);
    activity.finish();
  }
}
