/*
 * Forwards each click to the settings activity's showEmailSettings, whichever view was clicked.
 */
package com.velvalia.app07;

import android.view.View;

class EmailSettingsClickListener implements View.OnClickListener {
	
	final ActivitySettingAdvanced activity;
	
	EmailSettingsClickListener(ActivitySettingAdvanced activity) {
		this.activity = activity;
	}
	
	@Override	
	public void onClick(View v) {
		this.activity.showEmailSettings();
	}
}
