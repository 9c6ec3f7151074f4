/*
 * Repeats the LAN device search and refreshes the result list in the open dialog.
 */
package com.velvalia.app07;

import android.view.View;

import com.p2p.pppp_api.SearchLAN;
import com.p2p.pppp_api.SearchLAN_Result;

class SearchAgainClickListener implements View.OnClickListener {
  final SearchLanClickListener searchAction;
  private final SearchResultAdapter adapter;

  SearchAgainClickListener(SearchLanClickListener searchAction, SearchResultAdapter adapter) {
    this.searchAction = searchAction;
    this.adapter = adapter;
  }

  public void onClick(View v) {
    searchAction.activity.deviceList.clear();
    // searchLAN writes the number of results into idx[0], and only that many array entries are
    // copied; with 0, the list stays empty.
    int[] idx = new int[1];
    idx[0] = 0;
    SearchLAN_Result[] results = SearchLAN.searchLAN(idx, 2);
    int length = idx[0];
    for (int i = 0; i < length; i++) {
      searchAction.activity.deviceList.add(results[i]);
    }
    // Refreshes the list shown by the adapter after the shared list has been refilled.
    adapter.notifyDataSetChanged();
  }
}
