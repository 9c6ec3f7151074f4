/*
 * Starts a delete in ActivityEventList. If no event is checked, a click only shows a toast.
 * Otherwise it opens a Yes/No dialog whose two listeners keep this object and act on its activity
 * field.
 */
package com.velvalia.app07;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.velvalia.squla.R;

/**
 * 删除按钮点击事件监听器。
 * <p>
 * 遍历事件列表，检查是否有选中项，若有则弹出确认对话框。
 */
class EventDeleteClickListener implements View.OnClickListener {

	final ActivityEventList activity;

	/**
	 * 构造方法。
	 *
	 * @param activity 事件列表 Activity
	 */
	EventDeleteClickListener(ActivityEventList activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// 检查是否有选中的事件项
		boolean hasChecked = false;
		// Stops at the first checked item. An empty list counts as nothing checked.
		for (EventItem item : activity.eventList) {
			if (item.checked) {
				hasChecked = true;
				break;
			}
		}
		if (!hasChecked) {
			Toast.makeText(activity, activity.getText(R.string.tips_sel_events), Toast.LENGTH_SHORT).show();
			// Edit mode stays on, so the user can tick events and press again.
			return;
		}

		// Yes deletes on the device. No only ends edit mode; both listeners reach the activity
		// through this object.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getText(R.string.tips_del_events))
				.setPositiveButton(activity.getText(R.string.btn_yes),
						new EventDeleteConfirmListener(this))
				.setNegativeButton(activity.getText(R.string.btn_no),
						new EventDeleteCancelListener(this))
				.show();
	}
}
