package com.velvalia.app07;

import android.content.Intent;
import android.view.View;

class OpenLiveViewListener implements View.OnClickListener {
  final DeviceListAdapter adapter;

  OpenLiveViewListener(DeviceListAdapter adapter) {
    this.adapter = adapter;
  }

  /**
   * Sets inLiveView on a non-null device and liveViewType to 1 before starting live view with
   * request code 2.
   */
  public void onClick(View v) {
    int _index = (Integer)v.getTag();
    if (_index >= 0) {
      P2PDevice device = (P2PDevice)ActivityMain.cameraList.get(_index);
      if (device != null) {
        device.inLiveView = true;
      }

      ActivityMain.liveViewType = 1;

      Intent it = new Intent();
      it.putExtra("index", _index);
      it.setClass(adapter.activity, ActivityLiveView.class);
      adapter.activity.startActivityForResult(it, 2);
    }
  }
}
