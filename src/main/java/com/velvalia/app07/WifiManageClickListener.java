/*
 * Builds and shows the Wi-Fi management dialog from the manage_device_wifi layout. Its SSID
 * spinner lists the wifiApList entries filled by DeviceMessageHandler's access point reply.
 * WifiSsidSelectedListener shows security and signal for the picked entry, and
 * PasswordVisibilityListener toggles masking. WifiApplyClickListener sends the choice, and
 * DismissClickListener cancels.
 */
package com.velvalia.app07;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.p2p.ioctrl.WifiApInfo;
import com.velvalia.squla.R;

class WifiManageClickListener implements View.OnClickListener {
	
	final ActivitySettingAdvanced activity;
	
	WifiManageClickListener(ActivitySettingAdvanced activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		
		AlertDialog dialog = new AlertDialog.Builder(this.activity).create();
		
		dialog.setTitle(this.activity.getText(R.string.dialog_ManagWiFiNetworks));
		dialog.setIcon(android.R.drawable.ic_menu_more);
		
		LayoutInflater layoutInflater = dialog.getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.manage_device_wifi, null);

		dialog.setView(view);
		
		Spinner ssidSpinner = (Spinner) view.findViewById(R.id.spinWiFiSSID);
		TextView signalView = (TextView) view.findViewById(R.id.txtWiFiSignal);
		TextView securityView = (TextView) view.findViewById(R.id.txtWiFiSecurity);
		EditText passwordField = (EditText) view.findViewById(R.id.edtWiFiPassword);
		CheckBox showCheck = (CheckBox) view.findViewById(R.id.chbShowHiddenPassword);
		Button okButton = (Button) view.findViewById(R.id.btn_ok);
		Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
		
		// Spinner positions match wifiApList indexes, which the apply and selection listeners rely
		// on; trim removes the trailing zero bytes from each ssid buffer.
		String[] ssidList = new String[ActivitySettingAdvanced.wifiApList.size()];
		for(int i = 0; i < ActivitySettingAdvanced.wifiApList.size(); i++) {
			
			ssidList[i] = new String(((WifiApInfo) ActivitySettingAdvanced.wifiApList.get(i)).ssid).trim();
		}
		
		// With no access points, the inputs and the OK button are disabled, so
		// WifiApplyClickListener never looks up a position in an empty list.
		if(ActivitySettingAdvanced.wifiApList.size() == 0) {
			ssidSpinner.setEnabled(false);
			okButton.setEnabled(false);
			
			showCheck.setEnabled(false);
			passwordField.setEnabled(false);
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.activity, android.R.layout.simple_spinner_item, ssidList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ssidSpinner.setAdapter(adapter);
		ssidSpinner.setOnItemSelectedListener(new WifiSsidSelectedListener(this, securityView, signalView));
		
		float scale = this.activity.getResources().getDisplayMetrics().density;
		// Converts 5 dp to pixels; at density 2.0 this gives 10 px, which is added to the check
		// box's existing left padding.
		int padding =  (int)(5.0f * scale);
		
		showCheck.setPadding(padding + showCheck.getPaddingLeft(), showCheck.getPaddingTop(), showCheck.getPaddingRight(), showCheck.getPaddingBottom());

		showCheck.setOnCheckedChangeListener(new PasswordVisibilityListener(this, passwordField));
		
		okButton.setOnClickListener(new WifiApplyClickListener(this, passwordField, ssidSpinner, dialog));
		cancelButton.setOnClickListener(new DismissClickListener(this, dialog));
		
		dialog.show();	
	}
}
