/*
 * Saves the current advanced settings as a profile in a private SharedPreferences file named after
 * the device model. Spinner values are stored as selected positions, and the e-mail fields come
 * from the last parsed smtpSetting. LoadProfileListener reads the same keys back.
 */
package com.velvalia.app07;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

class SaveProfileListener implements View.OnClickListener {

	final ActivitySettingAdvanced activity;
	
	SaveProfileListener(ActivitySettingAdvanced activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		
		SharedPreferences sharedPreferences = this.activity.context.getSharedPreferences(ActivitySettingAdvanced.deviceModel, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		// LoadProfileListener checks this "model" entry to decide whether a profile exists.
		editor.putString("model", ActivitySettingAdvanced.deviceModel);
		editor.putInt("timezone", this.activity.timeZoneSpinner.getSelectedItemPosition());
		editor.putBoolean("daylightsaving", this.activity.daylightSavingCheck.isChecked());
		editor.putInt("videoquality", this.activity.videoQualitySpinner.getSelectedItemPosition());
		editor.putInt("environment", this.activity.environmentSpinner.getSelectedItemPosition());
		editor.putInt("motiondetection", this.activity.motionDetectionSpinner.getSelectedItemPosition());
		editor.putBoolean("ssl", this.activity.smtpSetting.isSslEnabled());
		editor.putString("smtp_server", this.activity.smtpSetting.getServer());
		editor.putInt("smtp_port", this.activity.smtpSetting.getPort());
		editor.putString("smtp_username", this.activity.smtpSetting.getUser());
		editor.putString("smtp_password", this.activity.smtpSetting.getPassword());
		editor.putString("smtp_receiver", this.activity.smtpSetting.getReceiver());
		editor.putBoolean("overwite", this.activity.overwriteCheck.isChecked());
		// commit writes synchronously, so the profile is stored before the toast says it was
		// saved.
		editor.commit();

        Toast.makeText(this.activity.context, "Profile "+ActivitySettingAdvanced.deviceModel+".xml saved", Toast.LENGTH_SHORT).show();
	}
}
