/*
 * Sends a spinner change to the device only when the user made it, choosing the matching
 * ActivitySettingAdvanced setter by spinner ID.
 */
package com.velvalia.app07;

import android.view.View;
import android.widget.AdapterView;

import com.velvalia.squla.R;

class SettingSelectedListener implements AdapterView.OnItemSelectedListener {
	
	final ActivitySettingAdvanced activity;
	
	SettingSelectedListener(ActivitySettingAdvanced activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
		// AdvancedTouchListener sets userTouched when a touch is released, and it is cleared here.
		// Selections made in code, such as those from DeviceMessageHandler, are therefore ignored
		// and not echoed back to the device.
		if(this.activity.userTouched) {
			this.activity.userTouched = false;
		} else {
			return;
		}
		
		if(this.activity.device == null) {
			return;
		}
		
		switch (parent.getId()) {
		case R.id.spinVideoQuality:
			ActivitySettingAdvanced.setVideoQuality(this.activity, position);
			break;
		case R.id.spinEnvironmentMode:
			this.activity.setEnvironmentMode(position);
			break;
		case R.id.spinMotionDetection:
			this.activity.setMotionDetection(position);
			break;
		case R.id.spinTimeZone:
			this.activity.applyTimeZone();
			break;
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
}
