/*
 * Handles a delete tap on a device row. It reads the row index from the view's tag and asks the
 * user to confirm before anything is removed. The yes button carries that index to
 * DeleteConfirmListener, which does the removal.
 */
package com.velvalia.app07;

import android.app.AlertDialog;
import android.view.View;

import com.velvalia.squla.R;

class DeleteClickListener implements View.OnClickListener {
  final DeviceListAdapter adapter;

  DeleteClickListener(DeviceListAdapter adapter) {
    this.adapter = adapter;
  }

  public void onClick(View v) {
    int _index = (Integer)v.getTag();
    // A negative tag means there is no device row, and the tap is ignored.
    if (_index >= 0) {
      P2PDevice tmpCam = (P2PDevice)ActivityMain.cameraList.get(_index);

      StringBuffer sb = new StringBuffer();
      // The message shows the device's cameraName field in quotes.
      sb.append(adapter.activity.getText(R.string.tips_del2)).append(" '").append(tmpCam.cameraName).append("' ?");
      new AlertDialog.Builder(adapter.activity)
              .setTitle(adapter.activity.getText(R.string.tips_del1))
              .setMessage(sb.toString())
              .setPositiveButton(adapter.activity.getText(R.string.btn_yes), new DeleteConfirmListener( this, _index ))
              .setNegativeButton(adapter.activity.getText(R.string.btn_no), new DeleteCancelListener(this))
              .show();
    }
  }
}
