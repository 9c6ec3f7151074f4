/*
 * Gives DialogUtil.showAlert's button a listener. The AlertDialog closes itself after the click.
 */
package com.velvalia.app07;

import android.content.DialogInterface;

/**
 * A click here does nothing beyond the dialog's own handling.
 */
class NoOpAlertListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
    }
}
