/*
 * Opens the settings screen for the tapped device with request code 1, so the caller receives the
 * save or cancel result.
 */
package com.velvalia.app07;

import android.content.Intent;
import android.view.View;

class OpenSettingListener implements View.OnClickListener {
  final DeviceListAdapter adapter;

  OpenSettingListener(DeviceListAdapter adapter) {
    this.adapter = adapter;
  }

  public void onClick(View v) {
    int _index = (Integer)v.getTag();
    // A negative tag means no device row, so nothing is opened.
    if (_index >= 0) {
      Intent it = new Intent(adapter.activity, ActivitySetting.class);
      it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      it.putExtra("P2PDev_index", _index);
      adapter.activity.startActivityForResult(it, 1);
    }
  }
}
