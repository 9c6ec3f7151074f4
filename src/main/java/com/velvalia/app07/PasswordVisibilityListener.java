/*
 * Toggles whether the Wi-Fi password field shows its text. Checked swaps in
 * HideReturnsTransformationMethod so the characters are visible, and unchecked restores
 * PasswordTransformationMethod masking. WifiManageClickListener attaches it to the show-password
 * check box.
 */
package com.velvalia.app07;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;
import android.widget.EditText;

class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
	
	final WifiManageClickListener parent;
	
	private final EditText passwordField;
	
	PasswordVisibilityListener(WifiManageClickListener parent, EditText passwordField) {
		this.parent = parent;
		this.passwordField = passwordField;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		if(!isChecked) {
            this.passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        else {
            this.passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
	}
	
}
