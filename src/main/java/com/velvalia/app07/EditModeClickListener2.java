package com.velvalia.app07;

import android.view.View;

/**
 * 编辑按钮点击事件监听器，进入编辑模式。
 */
class EditModeClickListener2 implements View.OnClickListener {

	final ActivityEventList activity;

	/**
	 * 构造方法。
	 *
	 * @param activity 事件列表 Activity
	 */
	EditModeClickListener2(ActivityEventList activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// refreshing serves as the edit-mode flag passed to updateEditMode.
		activity.refreshing = true;
		activity.setSelectionMode(activity.refreshing);
	}
}
