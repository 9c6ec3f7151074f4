package com.velvalia.app07;

import android.content.DialogInterface;

/**
 * A click here does nothing beyond the dialog's own handling.
 */
class NoOpClickListener2 implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
    }
}
