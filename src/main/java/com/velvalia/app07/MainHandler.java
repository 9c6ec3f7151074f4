/*
 * Handles ActivityMain's device events on the thread whose looper it was created on: msg.what
 * picks the case, msg.obj is the device, and an optional payload sits under "data". Connection
 * statuses go on to updateDeviceStatus; after that, 5007 pushes the current time and requests a
 * picture, while the others clear the device's picture. Type 12 may show an event notification, 6
 * and 5210 refresh the adapter, and 6000 checks the typed PIN.
 */
package com.velvalia.app07;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvalia.squla.R;

import java.util.Calendar;
import java.util.TimeZone;

class MainHandler extends Handler {
	final ActivityMain activity;

	MainHandler(ActivityMain main) {
		super();
		this.activity = main;
	}

	P2PDevice pendingDevice = null;

	/**
	 * Scans only the row views currently attached to cameraListView, matching by the position tag
	 * DeviceListAdapter sets and by object identity; rows off screen are refreshed by their next
	 * getView.
	 */
	protected void updateDeviceStatus(P2PDevice dev, int status) {
		for (int i = 0; i < activity.cameraListView.getChildCount(); i++) {
			View itemView = activity.cameraListView.getChildAt(i);
			Object obj = ((LinearLayout) (itemView
					.findViewById(R.id.layout_cam1))).getTag();
			int tagId = (Integer) obj;
			if (tagId >= 0 && ActivityMain.cameraList.get(tagId) == dev) {
				TextView tvStatus = ((TextView) itemView
						.findViewById(R.id.cam_status1));
				if (status >= 5007) {
					tvStatus.setTextColor(Color.GREEN);
					tvStatus.setText(activity
							.getText(R.string.info_connected));
				} else if (status == 5001) {
					tvStatus.setTextColor(Color.WHITE);
					tvStatus.setText(activity
							.getText(R.string.info_connecting));
				} else {
					tvStatus.setTextColor(Color.RED);
					switch (status) {
					case 5003:
						tvStatus.setText(activity
								.getText(R.string.info_connect_wrong_did));
						break;
					case 5004:
						tvStatus.setText(activity
								.getText(R.string.info_connect_wrong_pwd));
						break;
					default:
						tvStatus.setText(activity
								.getText(R.string.info_session_closed));
						break;
					}
					if (dev.getConnectStatus() > 0) {
						tvStatus.setText(activity
								.getText(R.string.info_connect_wrong_pwd));
					}
				}

				break;
			}
		}
	}

	@Override
	public void handleMessage(Message msg) {

		// msg.obj is the reporting device. It is kept in a field because StopOnePicRunnable reads
		// it later.
		pendingDevice = (P2PDevice) msg.obj;
		byte[] data = null;
		Bundle bundle = msg.getData();
		if (bundle != null) {
			data = bundle.getByteArray("data");
		}

		// Cases that return skip the status update; only those that break reach the code after the
		// switch.
		switch (msg.what) {
		case 6:
			activity.cameraAdapter.notifyDataSetChanged();
			return;
		case 12:
			// Payload ints are at offset 0 (channel), 4 (type) and 16 (time in seconds). Only
			// types up to 2 are passed on, and only when notifyMode is 1.
			if (data != null) {
				int alaramChannel = ByteUtils.readInt(data, 0);
				int alaramType = ByteUtils.readInt(data, 4);

				System.out
						.println(" ActivityMain, AUTH_AV_IO_Proto.IOCTRL_TYPE_EVENT_NOTIFY, evtType="
								+ alaramType);

				if (alaramType <= 2 && ActivityMain.notifyMode == 1) {
					long alarmTime = ByteUtils.readInt(data, 16);
					// The seconds are widened to long before multiplying, so 1,700,000,000 s
					// becomes 1,700,000,000,000 ms without int overflow.
					alarmTime = (alarmTime * 1000L);
					activity.showEventNotification(pendingDevice,
							alaramChannel, alaramType, alarmTime);
				}

			}

			return;
		case 5001:
		case 5003:
		case 5004:
		case 5005:

			// Only 5004 also forces the device to disconnect before the status update.
			if (msg.what == 5004) {
				if (pendingDevice != null) {
					pendingDevice.abnormalDisconnect();
				}
			}
			break;
		case 5006:
			if (pendingDevice != null) {
				System.out.println("ActivityMain, will abnormalDisconn, "
						+ pendingDevice.did);
				pendingDevice.abnormalDisconnect();
				// a wrong password is not shown as a status change here
				if (pendingDevice.connectStatus == 5004) {
					return;
				}
			}
			// The remaining 5006 cases go on to show the session-closed text, since 5006 has no
			// mapping of its own.
			break;
		case 5007:
			break;
		case 5210:
			if (pendingDevice != null) {
				// Posted with no delay, so StopOnePicRunnable runs after this call returns, on the
				// current thread's queue.
				new Handler().postDelayed(new StopOnePicRunnable(this), 0);
			}
			activity.cameraAdapter.notifyDataSetChanged();
			return;
		case 6000:
			String typedPin = activity.hiddenPinInput.getText().toString();
			// The stored pinCode is compared without its first character; for example, a stored
			// "x1234" needs "1234" typed.
			if (!ActivityMain.pinCode.substring(1).equals(typedPin)) {
				activity.pinLength = 0;
				for (int i = 0; i < 4; i++) {
					activity.pinBoxes[i].setText("");
				}
				activity.hiddenPinInput.setText("");
				DialogUtil.showMessage(activity, activity
						.getText(R.string.pin_lock_wrong_pin).toString());
			} else {
				if (activity.hiddenPinInput != null) {
					InputMethodManager imm = (InputMethodManager) activity
							.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							activity.hiddenPinInput.getWindowToken(), 0);
				}
				activity.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

				activity.passcodeDialog.dismiss();

				activity.initMainScreen();
			}

			return;
		default:
			return;
		}

		updateDeviceStatus(pendingDevice, msg.what);

		if (msg.what == 5007) {
			// getTimeInMillis gives epoch milliseconds whatever the zone, so the zone does not
			// change the value sent with command 53.
			Calendar calendar = Calendar.getInstance(TimeZone
					.getTimeZone("gmt"));
			long s = calendar.getTimeInMillis();

			byte d[] = ByteUtils.toBytes(s);
			pendingDevice.sendCommand(53, d, d.length);
			System.out
					.println(" ActivityMain, handle,IOCTRL_TYPE_PUSH_APP_UTC_TIME,"
							+ s);

			// A picture is requested only when the device is not in live view.
			if (!pendingDevice.inLiveView) {
				pendingDevice.startGetOnePic();
			}
		} else {
			if (pendingDevice != null) {
				// Dropping the picture makes the row fall back to no_video1 on refresh.
				pendingDevice.lastPicture = null;
				activity.cameraAdapter.notifyDataSetChanged();
			}
		}
	}
}
