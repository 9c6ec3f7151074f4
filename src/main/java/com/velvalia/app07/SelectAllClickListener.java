/*
 * Runs on a click: it flips activity.allSelected and copies the new value into every item's
 * checked flag in activity.eventList. It then calls notifyDataSetChanged so the list redraws with
 * the new checks.
 */
package com.velvalia.app07;

import android.view.View;

/**
 * 全选/取消全选按钮点击事件监听器。
 * <p>
 * 切换全选状态，并同步所有事件项的选中状态。
 */
class SelectAllClickListener implements View.OnClickListener {

	final ActivityEventList activity;

	/**
	 * 构造方法。
	 *
	 * @param activity 事件列表 Activity
	 */
	SelectAllClickListener(ActivityEventList activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// 切换全选状态
		activity.allSelected = !activity.allSelected;
		for (EventItem item : activity.eventList) {
			item.checked = activity.allSelected;
		}
		System.out.println("delSelAllOnClickListener, m_bSelAll=" + activity.allSelected);
		activity.adapter.notifyDataSetChanged();
	}
}
