/*
 * Puts ActivityEventList into edit mode when its edit button is clicked, by setting the shared
 * editMode flag and applying it through setEditMode.
 */
package com.velvalia.app07;

import android.view.View;

/**
 * 编辑按钮点击事件监听器，进入编辑模式。
 */
class EnterEditClickListener implements View.OnClickListener {

	final ActivityEventList activity;

	/**
	 * 构造方法。
	 *
	 * @param activity 事件列表 Activity
	 */
	EnterEditClickListener(ActivityEventList activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// editMode serves as the edit-mode flag passed to setEditMode.
		activity.editMode = true;
		// setEditMode gets the flag that was just set, so the field and the mode shown always
		// agree.
		activity.setEditMode(activity.editMode);
	}
}
