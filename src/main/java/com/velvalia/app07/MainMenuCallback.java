/*
 * Handles a menu selection by index: 1 opens ActivityPasscodeLock, 2 shows a notification dialog
 * with one check box seeded from ActivityMain.notifyMode, and 3 shows AboutDialog with the app
 * name and version. Position is unused, and other indexes do nothing.
 */
package com.velvalia.app07;

import android.app.AlertDialog;
import android.content.Intent;

import com.velvalia.squla.R;

class MainMenuCallback implements com.a.a.f {
	final ActivityMain activity;

	MainMenuCallback(ActivityMain main) {
		activity = main;
	}

	@Override
	public void a(com.a.a.d menu, int position, int index) {
		if (index == 1) {
			Intent intent = new Intent();
			intent.setClass(activity, ActivityPasscodeLock.class);
			activity.startActivity(intent);
		} else if (index == 2) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMain.instance);
			builder.setTitle(R.string.notify_setting);
			// A single check box, seeded from notifyMode.
			boolean[] checked = new boolean[1];
			if (ActivityMain.notifyMode == 1) {
				checked[0] = true;
			} else {
				checked[0] = false;
			}
			builder.setMultiChoiceItems(activity.notifyChoices, checked,
					new NotifyChoiceListener(this));

			builder.setPositiveButton(activity.getText(R.string.btn_ok),
					new NotifySaveClickListener(this));
			builder.setNegativeButton(R.string.btn_cancel,
					new NotifyCancelClickListener(this));
			AlertDialog dialog = builder.create();
			// Saved before show so that NotifySaveClickListener can read the checked state from
			// this list when OK is pressed.
			activity.notifyListView = dialog.getListView();
			dialog.show();
		} else if (index == 3) {
			String appTitle = String.format("%s", activity.getText(
					R.string.app_name).toString());
			new AboutDialog(activity, appTitle, ActivityMain.appVersion).show();
		}
	}
}
