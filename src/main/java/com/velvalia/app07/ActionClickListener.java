/*
 * Forwards any click to the settings activity's applyTimeZone, whichever view was clicked.
 */
package com.velvalia.app07;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
	
	final ActivitySettingAdvanced activity;
	
	ActionClickListener(ActivitySettingAdvanced activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		this.activity.applyTimeZone();
	}
}
