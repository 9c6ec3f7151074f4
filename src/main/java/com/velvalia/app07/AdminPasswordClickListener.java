/*
 * Builds and shows the admin password dialog for the settings screen. The dialog is kept in the
 * activity's shared dialog field, so the cancel listener and the settings handler can dismiss it
 * later. The OK button gets a listener that holds the password field, and Cancel gets one that
 * only dismisses.
 */
package com.velvalia.app07;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velvalia.squla.R;

class AdminPasswordClickListener implements View.OnClickListener {
  final ActivitySetting activity;

  AdminPasswordClickListener(ActivitySetting activity) {
    this.activity = activity;
  }

  public void onClick(View v) {
    if (activity.dialog != null) {
      // Drops the reference to any earlier dialog without dismissing it; the new dialog below
      // replaces it.
      activity.dialog = null;
    }
    // advancedBlocked true blocks opening advanced settings until a password is sent; the OK listener
    // clears it after a successful send.
    activity.advancedBlocked = true;
    activity.dialog = new AlertDialog.Builder(activity).create();
    activity.dialog.setTitle(R.string.dialog_AuthAdminPasswd);
    activity.dialog.setIcon(android.R.drawable.ic_menu_more);
    LayoutInflater inflater = activity.dialog.getLayoutInflater();
    // Inflated with no parent view, because setView on the dialog attaches the layout.
    View layout = inflater.inflate(R.layout.auth_admin_passwd, null);
    activity.dialog.setView(layout);

    final EditText edtPassword = (EditText)layout.findViewById(R.id.edtAdminPassword);
    Button btnOK = (Button)layout.findViewById(R.id.btnOK);
    Button btnCancel = (Button)layout.findViewById(R.id.btnCancel);

    btnOK.setOnClickListener(new AdminPasswordOkListener(this, edtPassword));
    btnCancel.setOnClickListener(new AdminPasswordCancelListener(this));

    activity.dialog.show();
  }
}
