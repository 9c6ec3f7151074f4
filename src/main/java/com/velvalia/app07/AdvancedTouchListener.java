/*
 * Sets the settings activity's userTouched flag each time a touch is released, which
 * SettingSelectedListener checks to tell user picks from ones made in code; returning false leaves
 * the event unconsumed.
 */
package com.velvalia.app07;

import android.view.MotionEvent;
import android.view.View;

class AdvancedTouchListener implements View.OnTouchListener {
	
	final ActivitySettingAdvanced activity;
	
	AdvancedTouchListener(ActivitySettingAdvanced activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if (event.getAction() == MotionEvent.ACTION_UP) {
			this.activity.userTouched = true;
		}
		
		return false;
	}
}
