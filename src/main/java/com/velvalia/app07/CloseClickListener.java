/*
 * Closes the advanced settings activity on any click, setting RESULT_CANCELED before finishing so
 * the caller sees a cancelled result.
 */
package com.velvalia.app07;

import android.app.Activity;
import android.view.View;

class CloseClickListener implements View.OnClickListener {
	
	final ActivitySettingAdvanced activity;
	
	CloseClickListener(ActivitySettingAdvanced activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		this.activity.setResult(Activity.RESULT_CANCELED);
		this.activity.finish();
	}
}
