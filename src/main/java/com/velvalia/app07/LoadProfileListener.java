/*
 * Restores a saved settings profile for the current device model and pushes it to the camera. It
 * reads the SharedPreferences file named by ActivitySettingAdvanced.deviceModel and sets each
 * spinner and check box. Where there is a matching activity setter, it calls that too, so the
 * device receives the value. It then rebuilds the e-mail settings and sends them.
 */
package com.velvalia.app07;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.p2p.ioctrl.EmailSetting;

class LoadProfileListener implements DialogInterface.OnClickListener {
	
	final LoadProfileClickListener parent;
	
	LoadProfileListener(LoadProfileClickListener parent) {
		this.parent = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		SharedPreferences sharedPreferences = this.parent.activity.context.getSharedPreferences(ActivitySettingAdvanced.deviceModel, Context.MODE_PRIVATE);
		
		// SaveProfileListener writes the "model" key, so if it is missing, no profile has been
		// saved for this model.
		if(!sharedPreferences.contains("model")) {
			Toast.makeText(this.parent.activity.context, "Profile Not Find", Toast.LENGTH_SHORT).show();
			return;
		}
		
		this.parent.activity.videoQualitySpinner.setSelection(sharedPreferences.getInt("videoquality", 0));
		ActivitySettingAdvanced.setVideoQuality(this.parent.activity, sharedPreferences.getInt("videoquality", 0));
		
		this.parent.activity.environmentSpinner.setSelection(sharedPreferences.getInt("environment", 0));
		this.parent.activity.setEnvironmentMode(sharedPreferences.getInt("environment", 0));
		
		this.parent.activity.motionDetectionSpinner.setSelection(sharedPreferences.getInt("motiondetection", 0));
		this.parent.activity.setMotionDetection(sharedPreferences.getInt("motiondetection", 0));
		
		this.parent.activity.timeZoneSpinner.setSelection(sharedPreferences.getInt("timezone", 0));
		this.parent.activity.daylightSavingCheck.setChecked(sharedPreferences.getBoolean("daylightsaving", true));
		this.parent.activity.applyTimeZone();
		
		// The key "overwite" must stay spelled as SaveProfileListener writes it; otherwise the
		// saved value is never found and true is used.
		this.parent.activity.overwriteCheck.setChecked(sharedPreferences.getBoolean("overwite", true));
		
		this.parent.activity.showEmailSettings();
		EmailSetting email = new EmailSetting();
		email.setServer(sharedPreferences.getString("smtp_server", ""), sharedPreferences.getInt("smtp_port", 25));
		email.setSsl(sharedPreferences.getBoolean("ssl", true));
		email.setAccount(sharedPreferences.getString("smtp_username", ""), sharedPreferences.getString("smtp_password", ""));
		email.setReceiver(sharedPreferences.getString("smtp_receiver", ""));
		byte[] data = email.toBytes();
		// smtpSetting is refreshed from the sent bytes only when sendCommand returns a positive
		// value.
		if( this.parent.activity.device.sendCommand(43, data, data.length) > 0) {
			this.parent.activity.smtpSetting.parse(data, 0);
		}
		
		Toast.makeText(this.parent.activity.context, "Profile "+ActivitySettingAdvanced.deviceModel+".xml\nUpdate Success", Toast.LENGTH_SHORT).show();
		
	}
}
