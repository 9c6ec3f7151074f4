/*
 * Saves the notification dialog's choice when OK is pressed, setting ActivityMain.notifyMode to 1
 * or 0 and storing it through CameraDao.
 */
package com.velvalia.app07;

import android.content.ContentValues;
import android.content.DialogInterface;

class NotifySaveClickListener implements DialogInterface.OnClickListener {
	final MainMenuCallback parent;

	NotifySaveClickListener(MainMenuCallback parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Item 0 is the only choice. It is stored as "1" or "0" in reserv1 of the TabPara row
		// tabParaId.
		boolean isChecked = parent.activity.notifyListView.getCheckedItemPositions().get(0);
		if (isChecked) {
			System.out.println("AlertDialog checked");
			ActivityMain.notifyMode = 1;
		} else {
			System.out.println("AlertDialog unchecked");
			ActivityMain.notifyMode = 0;
		}
		String strNotify = "" + ActivityMain.notifyMode;
		System.out.println("AlertDialog strNotify=" + strNotify);
		ContentValues values = new ContentValues();
		values.put("reserv1", strNotify);
		// A failed update is only printed, so notifyMode changes in memory while the stored value
		// stays as it was.
		try {
			// tabParaId is narrowed to int for the row id.
			int paraId = (int) ActivityMain.tabParaId;
			CameraDao.updateRow(parent.activity, "TabPara", values,
					paraId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
