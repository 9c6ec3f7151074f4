/*
 * Back button of the search dialog: closes the dialog and leaves the ID field unchanged.
 */
package com.velvalia.app07;

import android.app.AlertDialog;
import android.view.View;

class SearchDismissClickListener implements View.OnClickListener {
  final SearchLanClickListener searchAction;
  private final AlertDialog dialog;

  SearchDismissClickListener(SearchLanClickListener searchAction, AlertDialog dialog) {
    this.searchAction = searchAction;
    this.dialog = dialog;
  }

  public void onClick(View v) {
    dialog.dismiss();
  }
}
