package com.velvalia.app07;

import android.view.View;

class EditModeClickListener implements View.OnClickListener {
	final ActivityMain main;

	EditModeClickListener(ActivityMain main) {
		this.main = main;
	}

	@Override
	public void onClick(View v) {
		// Toggles only when devices exist. While editing, add and settings are disabled, and the
		// adapter refresh shows the per-row icons.
		if (ActivityMain.cameraList.size() > 0) {
			main.editMode = !main.editMode;
			if (main.editMode) {
				main.addDeviceButton.setEnabled(false);
				main.settingButton.setEnabled(false);
			} else {
				main.addDeviceButton.setEnabled(true);
				main.settingButton.setEnabled(true);
			}
			main.cameraAdapter.notifyDataSetChanged();
		}
	}
}
