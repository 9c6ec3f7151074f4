/*
 * Negative-button handler for the delete confirmation dialog; it does nothing, so the dialog
 * closes and the device stays.
 */
package com.velvalia.app07;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
  final DeleteClickListener deleteAction;

  DeleteCancelListener(DeleteClickListener deleteAction) {
    this.deleteAction = deleteAction;
  }

  public void onClick(DialogInterface dialog, int whichButton)
  {
  }
}
