/*
 * Handles No in the delete dialog. It reaches ActivityEventList through the
 * EventDeleteClickListener that built the dialog, and leaves edit mode without sending anything to
 * the camera.
 */
package com.velvalia.app07;

import android.content.DialogInterface;

/**
 * 取消删除对话框点击监听器。
 * <p>
 * 点击“No”退出编辑模式。
 */
class EventDeleteCancelListener implements DialogInterface.OnClickListener {

	final EventDeleteClickListener parent;

	/**
	 * 构造方法。
	 *
	 * @param parent 删除按钮点击监听器
	 */
	EventDeleteCancelListener(EventDeleteClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 退出编辑模式
		parent.activity.editMode = false;
		parent.activity.setEditMode(parent.activity.editMode);
	}
}
