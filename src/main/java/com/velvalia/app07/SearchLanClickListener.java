/*
 * Runs a LAN device search and shows the results in a dialog. The results go into the activity's
 * shared deviceList. The adapter displays that list, the Again button refills it and the item
 * listener reads from it. Picking a result copies its ID into the ID field.
 */
package com.velvalia.app07;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.p2p.pppp_api.SearchLAN;
import com.p2p.pppp_api.SearchLAN_Result;
import com.velvalia.squla.R;

class SearchLanClickListener implements View.OnClickListener {
  final ActivitySetting activity;

  SearchLanClickListener(ActivitySetting activity) {
    this.activity = activity;
  }

  public void onClick(View v) {
    AlertDialog dlg = new AlertDialog.Builder(activity).create();
    dlg.setTitle(activity.getText(R.string.title_dlg_search));
    dlg.setIcon(android.R.drawable.ic_menu_more);
    LayoutInflater inflater = dlg.getLayoutInflater();
    View layout = inflater.inflate(R.layout.search_dev, null);
    dlg.setView(layout);

    ListView listView0 = (ListView)layout.findViewById(R.id.lstSearchResult);
    Button bnAgain = (Button)layout.findViewById(R.id.btn_again);
    Button bnBack = (Button)layout.findViewById(R.id.btn_back);
    // Clearing first means the list holds only this search's results.
    activity.deviceList.clear();
    int[] p = new int[1];
    p[0] = 0;
    // The search completes before the dialog is shown, and p[0] receives the number of results.
    SearchLAN_Result[] results = SearchLAN.searchLAN(p, 2);
    int length = p[0];
    for (int i = 0; i < length; i++) {
      activity.deviceList.add(results[i]);
    }
    final SearchResultAdapter adapter = new SearchResultAdapter(activity, dlg.getLayoutInflater());
    listView0.setAdapter(adapter);
    listView0.setOnItemClickListener(new SearchResultItemClickListener(this, dlg));
    // Again reuses this adapter, so refilling deviceList updates the open list.
    bnAgain.setOnClickListener(new SearchAgainClickListener(this, adapter));
    bnBack.setOnClickListener(new SearchDismissClickListener(this, dlg));
    dlg.show();
  }
}
