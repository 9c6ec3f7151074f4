/*
 * Copies the device ID of the picked search result into the settings screen's ID field and closes
 * the search dialog.
 */
package com.velvalia.app07;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.p2p.pppp_api.SearchLAN_Result;

class SearchResultItemClickListener implements AdapterView.OnItemClickListener {
  final SearchLanClickListener searchAction;
  private final AlertDialog dialog;

  SearchResultItemClickListener(SearchLanClickListener searchAction, AlertDialog dialog) {
    this.searchAction = searchAction;
    this.dialog = dialog;
  }

  public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
  {
    // arg2 is the tapped position, used directly as the index into deviceList.
    String devId = ((SearchLAN_Result)searchAction.activity.deviceList.get(arg2)).getDevId();
    searchAction.activity.devIdInput.setText(devId);
    dialog.dismiss();
  }
}
