/*
 * Carries out a confirmed delete on the camera, either as one range command or as one command per
 * checked event, and then always leaves edit mode. The per-item path resets deleteCount,
 * deleteTotal and keptItems and shows a progress dialog, but it does not change eventList itself;
 * those fields stay on the activity for whatever handles the camera's answers.
 */
package com.velvalia.app07;

import android.content.DialogInterface;

import java.util.LinkedList;

/**
 * 确认删除对话框点击监听器。
 * <p>
 * 点击“Yes”向设备发送删除事件命令。
 */
class EventDeleteConfirmListener implements DialogInterface.OnClickListener {

	final EventDeleteClickListener parent;

	/**
	 * 构造方法。
	 *
	 * @param parent 删除按钮点击监听器
	 */
	EventDeleteConfirmListener(EventDeleteClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		System.out.println("del event: m_bSelAll=" + parent.activity.allSelected);
		// Select-all sends one range delete over queryStart to queryEnd and clears the list
		// locally without waiting for a reply.
		if (parent.activity.allSelected) {
			// 全选，批量删除
			byte[] cmd = com.p2p.a.o.a(parent.activity.cameraIndex,
					parent.activity.queryStart,
					parent.activity.queryEnd, (byte) 0, (byte) 1);
			// Only the first 24 bytes of cmd are sent, so the built command must be at least that
			// long.
			parent.activity.device.sendCommand(0x6a, cmd, 24);

			// 直接清空列表
			parent.activity.eventList.clear();
			parent.activity.adapter.notifyDataSetChanged();
		}
		else {
			// 挨个删除选中项
			parent.activity.deleteCount = 0;
			parent.activity.deleteTotal = 0;
			parent.activity.keptItems = new LinkedList<EventItem>();
			parent.activity.showProgressDialog();

			// Otherwise one 0x6c command goes out per checked item, and deleteTotal counts them.
			// Unchecked items are collected in keptItems. The 4 ms pause between sends runs on
			// the click thread.
			for (EventItem item : parent.activity.eventList) {
				if (item.checked) {
					// deleteTotal ends as the number of checked items: 3 checked out of 5 gives
					// deleteTotal 3 and keptItems with the other 2.
					parent.activity.deleteTotal++;
					byte[] fileInfo = com.p2p.a.p.a(parent.activity.cameraIndex,
							item.time, (byte) 1, 1);
					// Sends 16 bytes of fileInfo per item.
					parent.activity.device.sendCommand(0x6c, fileInfo, 16);
					try {
						Thread.sleep(4);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					parent.activity.keptItems.add(item);
				}
			}
		}

		// 退出编辑模式
		parent.activity.editMode = false;
		// Edit mode ends right after the sends in both paths, not when the camera answers.
		parent.activity.setEditMode(parent.activity.editMode);
	}
}
