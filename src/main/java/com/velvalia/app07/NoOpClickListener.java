/*
 * Click listener for the device list adapter whose onClick does nothing.
 */
package com.velvalia.app07;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
  final DeviceListAdapter adapter;

  NoOpClickListener(DeviceListAdapter adapter) {
    this.adapter = adapter;
  }

  public void onClick(View v) {
  }
}
