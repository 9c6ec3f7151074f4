/*
 * Wraps Toast and AlertDialog.Builder. Both need a Context that can show UI.
 */
package com.velvalia.app07;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Short messages (a toast) and one-button alerts shown by the screens.
 */
class DialogUtil
{
	static void showMessage(Context context, String message)
	{
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	static void showAlert(Context context, CharSequence title, CharSequence message, CharSequence button)
	{
		// The alert closes itself on its only button; NoOpAlertListener adds nothing to that.
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(button, new NoOpAlertListener())
			.show();
	}
}
