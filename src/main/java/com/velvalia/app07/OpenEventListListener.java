/*
 * Opens the event list for the tapped device, taking its list index from the view's tag; negative
 * tags are ignored.
 */
package com.velvalia.app07;

import android.content.Intent;
import android.view.View;

class OpenEventListListener implements View.OnClickListener {
  final DeviceListAdapter adapter;

  OpenEventListListener(DeviceListAdapter adapter) {
    this.adapter = adapter;
  }

  public void onClick(View v) {
    int _index = (Integer)v.getTag();
    if (_index >= 0) {
      Intent it = new Intent(adapter.activity, ActivityEventList.class);
      // With CLEAR_TOP, an event list already on the back stack is brought forward, and the
      // screens above it are closed.
      it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      it.putExtra("P2PDev_index", _index);
      adapter.activity.startActivity(it);
    }
  }
}
