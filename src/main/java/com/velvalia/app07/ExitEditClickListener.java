/*
 * Runs on a click: it clears the activity's editMode flag, then calls setEditMode with that same
 * false value.
 */
package com.velvalia.app07;

import android.view.View;

/**
 * 取消编辑按钮点击事件监听器，退出编辑模式。
 */
class ExitEditClickListener implements View.OnClickListener {

	final ActivityEventList activity;

	/**
	 * 构造方法。
	 *
	 * @param activity 事件列表 Activity
	 */
	ExitEditClickListener(ActivityEventList activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.editMode = false;
		activity.setEditMode(activity.editMode);
	}
}
