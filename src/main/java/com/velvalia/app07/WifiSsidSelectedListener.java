/*
 * Updates the Wi-Fi dialog's security and signal labels when an SSID is picked, reading the
 * matching WifiApInfo from wifiApList by spinner position.
 */
package com.velvalia.app07;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.p2p.ioctrl.WifiApInfo;

class WifiSsidSelectedListener implements AdapterView.OnItemSelectedListener {
	
	final WifiManageClickListener parent;
	
	private final TextView securityView;
	private final TextView signalView;
	
	WifiSsidSelectedListener(WifiManageClickListener parent, TextView securityView, TextView signalView) {
		this.parent = parent;
		this.securityView = securityView;
		this.signalView = signalView;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
		
		WifiApInfo obj = (WifiApInfo) ActivitySettingAdvanced.wifiApList.get(position);
		
		// encType codes 0 to 6 map to fixed labels, and any other value keeps "Unknown".
		String enctypeStr = "Unknown";
		if( obj.encType == 0 ) {
			enctypeStr = "Invalid";
		} else if( obj.encType == 1 ) {
			enctypeStr = "None";
		} else if( obj.encType == 2 ) {
			enctypeStr = "WEP";
		} else if( obj.encType == 6 ) {
			enctypeStr = "WPA2 AES";
		} else if( obj.encType == 5 ) {
			enctypeStr = "WPA2 TKIP";
		} else if( obj.encType == 4 ) {
			enctypeStr = "WPA AES";
		} else if( obj.encType == 3 ) {
			enctypeStr = "WPA TKIP";
		}
		
		this.securityView.setText(enctypeStr);
		// signal is shown as its raw byte value followed by a percent sign, so 72 becomes "72 %".
		this.signalView.setText(obj.signal+" %");
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
}
