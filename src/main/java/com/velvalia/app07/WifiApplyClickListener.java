/*
 * Handles the Wi-Fi dialog's OK button. It builds a set-Wi-Fi request from the selected access
 * point and the typed password, sends it as command 29, and shows the chosen network as
 * connecting. The dialog is dismissed whether or not a request was sent.
 */
package com.velvalia.app07;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.p2p.ioctrl.SetWifiRequest;
import com.p2p.ioctrl.WifiApInfo;
import com.velvalia.squla.R;

class WifiApplyClickListener implements View.OnClickListener {

	final WifiManageClickListener parent;
	
	private final EditText passwordField;
	private final Spinner ssidSpinner;
	private final AlertDialog dialog;
	
	WifiApplyClickListener(WifiManageClickListener parent, EditText passwordField, Spinner ssidSpinner, AlertDialog dialog) {
		this.parent = parent;
		this.passwordField = passwordField;
		this.ssidSpinner = ssidSpinner;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {

		String pwd = this.passwordField.getText().toString();
		// The spinner position indexes wifiApList directly, which works because
		// WifiManageClickListener built the spinner entries from that list in the same order.
		WifiApInfo obj = (WifiApInfo) ActivitySettingAdvanced.wifiApList.get(this.ssidSpinner.getSelectedItemPosition());
		
		if(this.parent.activity.device != null && obj != null) {
			System.out.println("IOCTRL_TYPE_SETWIFI_REQ");
			byte[] setdata = SetWifiRequest.build(obj.ssid, obj.mode, obj.encType, pwd.getBytes());
			
			this.parent.activity.device.sendCommand(29, setdata, setdata.length);
			
			// trim drops the trailing zero bytes left in the 32-byte ssid buffer.
			this.parent.activity.wifiSsidView.setText(new String(obj.ssid).trim());
			this.parent.activity.wifiSsidView.setTypeface(null, Typeface.BOLD);
			this.parent.activity.wifiStatusView.setText(this.parent.activity.getText(R.string.tips_wifi_connecting));
		}
		
		this.dialog.dismiss();
	}
}
