/*
 * Closes the admin password dialog when its Cancel button is pressed, reaching the dialog through
 * the owning click listener's activity.
 */
package com.velvalia.app07;

import android.view.View;

class AdminPasswordCancelListener implements View.OnClickListener {
  final AdminPasswordClickListener adminAction;

  AdminPasswordCancelListener(AdminPasswordClickListener adminAction) {
    this.adminAction = adminAction;
  }

  public void onClick(View v) {
    adminAction.activity.dialog.dismiss();
  }
}
