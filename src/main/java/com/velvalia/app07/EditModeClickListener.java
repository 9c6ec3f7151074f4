package com.velvalia.app07;

import android.view.View;

class EditModeClickListener implements View.OnClickListener {
	final ActivityMain main;

	EditModeClickListener(ActivityMain main) {
		this.main = main;
	}

	@Override
	public void onClick(View v) {
		// Toggles only when devices exist. While editing, add and reconnect are disabled (this
		// button stays usable to leave edit mode), and the adapter refresh shows the per-row icons.
		if (ActivityMain.cameraList.size() > 0) {
			main.editMode = !main.editMode;
			if (main.editMode) {
				main.addDeviceButton.setEnabled(false);
				main.reconnButton.setEnabled(false);
			} else {
				main.addDeviceButton.setEnabled(true);
				main.reconnButton.setEnabled(true);
			}
			main.cameraAdapter.notifyDataSetChanged();
		}
	}
}
