/*
 * Builds and shows a single-choice event filter dialog. It preselects the activity's current
 * offsetIndex, passes row picks to ChoiceClickListener, and gives both the yes and no buttons one
 * shared FilterDialogListener.
 */
package com.velvalia.app07;

import android.app.AlertDialog;
import android.view.View;

import com.velvalia.squla.R;

class EventFilterClickListener implements View.OnClickListener {
	
	final ActivityEventList activity;
	
	EventFilterClickListener(ActivityEventList activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityEventList.activeInstance);
		
		builder.setTitle(R.string.dialog_event_filter);
		
		// Resets selectedIndex to offsetIndex so that it matches the preselected row before any
		// pick is made.
		this.activity.selectedIndex = this.activity.offsetIndex;
		builder.setSingleChoiceItems(R.array.event_fiter, this.activity.offsetIndex, new ChoiceClickListener(this));
		
		FilterDialogListener listener = new FilterDialogListener(this.activity);
		builder.setPositiveButton(this.activity.getText(R.string.btn_yes), listener);
		builder.setNegativeButton(this.activity.getText(R.string.btn_no), listener);
		builder.create().show();
	}
}
