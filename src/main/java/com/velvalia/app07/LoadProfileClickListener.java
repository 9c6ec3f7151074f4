/*
 * Asks the user before a saved profile is loaded into ActivitySettingAdvanced. The title and
 * message come from string resources. Yes goes to LoadProfileListener and No to
 * NoOpDialogListener; both are built with this object so they can reach the activity.
 */
package com.velvalia.app07;

import android.app.AlertDialog;
import android.view.View;

import com.velvalia.squla.R;

/**
 * Asks for confirmation before loading the saved profile; Yes loads it and No does nothing.
 */
class LoadProfileClickListener implements View.OnClickListener {
	
	final ActivitySettingAdvanced activity;
	
	LoadProfileClickListener(ActivitySettingAdvanced activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		
		StringBuffer buffer = new StringBuffer();
		// The message comes from a single string resource.
		buffer.append(this.activity.getText(R.string.tips_save4));
		
		// toString drops any styling from the title resource.
		String title = this.activity.getText(R.string.tips_save2).toString();
		
		new AlertDialog.Builder(this.activity)
		.setTitle(title)
		.setMessage(buffer.toString())
		.setPositiveButton(this.activity.getText(R.string.btn_yes), new LoadProfileListener(this))
		.setNegativeButton(this.activity.getText(R.string.btn_no), new NoOpDialogListener(this))
		.show();
	}
}
