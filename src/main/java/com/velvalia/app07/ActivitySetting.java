/*
 * Lets the user add a camera, or edit one from ActivityMain.cameraList, through name, device id
 * and password fields. onCreate binds the views, then initData fills them, and only then attaches
 * the click listeners. For a connected device being edited, the screen registers as data listener,
 * calls sendOnOffValues and shows the email and event rows by device type. onDataReceived queues
 * each callback to SettingHandler, and onDestroy unregisters.
 */
package com.velvalia.app07;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableRow;

import com.velvalia.squla.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for adding a camera or editing an existing one.
 */
public class ActivitySetting extends Activity implements DataCallback {
	EditText camNameInput;
	EditText devIdInput;
	EditText viewPwdInput;

	private TableRow emailRow;
	private TableRow eventNotifyRow;

	CheckBox emailCheck;
	CheckBox eventNotifyCheck;

	private Button btnCancel;
	private Button btnSave;
	private Button btnSearch;
	private Button btnAdvance;

	/**
	 * Set whenever the intent carries extras, even if no valid index follows.
	 */
	boolean isEditing = false;
	/**
	 * When editing, this is the same object held in ActivityMain.cameraList, so changes to it show
	 * up in the list; when adding, it is a new P2PDevice; it stays null if extras arrive without a
	 * valid index.
	 */
	P2PDevice device = null;
	int deviceIndex = -1;

	AlertDialog dialog = null;

	boolean advancedBlocked = true;

	List deviceList = new ArrayList();

	private View.OnClickListener saveListener = new SaveDeviceClickListener(this);

	private View.OnClickListener searchListener = new SearchLanClickListener(this);

	private View.OnClickListener cancelListener = new CancelSettingClickListener(this);

	private View.OnClickListener advanceListener = new AdminPasswordClickListener(
			this);

	/**
	 * Formats a device id: letters are upper-cased, and a dash is put before
	 * each group of digits and before each group of letters following digits.
	 * Stops at the first zero byte or unexpected character.
	 */
	public static String normalizeId(byte[] id) {
		String r1 = "";
		if (id != null) {
			StringBuffer strUid = new StringBuffer(r1);
			boolean lastSplit = true;
			// Example: bytes "ab12c" give "AB-12-C", and "12ab" gives "-12-AB" because lastSplit
			// starts true.
			for (int i = 0; i < id.length;) {
				if (id[i] == 0)
					break;
				if ((id[i] >= 0x30) && (id[i] <= 0x39)) {
					if (lastSplit) {
						strUid.append('-');
						lastSplit = false;
					}
					strUid.append((char) id[i]);
				} else if ((id[i] >= 0x61) && (id[i] <= 0x7a)) {
					if (!lastSplit) {
						strUid.append('-');
						lastSplit = true;
					}
					strUid.append((char) (id[i] - 0x61 + 0x41));
				} else if ((id[i] >= 0x41) && (id[i] <= 0x5a)) {
					if (!lastSplit) {
						strUid.append('-');
						lastSplit = true;
					}
					strUid.append((char) (id[i]));
				} else if (id[i] != '-') {
					break;
				}
				i = i + 1;
			}
			r1 = strUid.toString();
		}
		return r1;
	}

	private void bindViews() {
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnSave = (Button) findViewById(R.id.btn_save);
		btnSearch = (Button) findViewById(R.id.btn_search);
		btnAdvance = (Button) findViewById(R.id.btn_advance);
		camNameInput = (EditText) findViewById(R.id.cam_name);
		devIdInput = (EditText) findViewById(R.id.dev_id1);
		viewPwdInput = (EditText) findViewById(R.id.view_pwd);
		emailCheck = (CheckBox) findViewById(R.id.check_email);
		eventNotifyCheck = (CheckBox) findViewById(R.id.check_event_notify);
		emailRow = (TableRow) findViewById(R.id.TableRow_email);
		eventNotifyRow = (TableRow) findViewById(R.id.TableRow_eventnotify);

	}

	private void initData() {
		final Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// The email and event rows and the advanced button start hidden; only a connected device
		// of type 2 or 3 shows them again below.
		emailRow.setVisibility(View.GONE);
		eventNotifyRow.setVisibility(View.GONE);
		btnAdvance.setVisibility(View.GONE);
		if (b != null) {
			try {
				isEditing = true;

				deviceIndex = intent.getIntExtra("P2PDev_index", -1);
				if (deviceIndex >= 0) {
					// An out-of-range index throws here; the catch shows the message, and device
					// may stay null.
					device = (P2PDevice) ActivityMain.cameraList.get(deviceIndex);

					camNameInput.setText(device.cameraName);

					devIdInput.setText(device.deviceUid);

					viewPwdInput.setText(device.viewPassword);

					// Advanced is enabled only for a device with a non-negative handle.
					if (device.handle >= 0) {
						btnAdvance.setEnabled(true);
					} else {
						btnAdvance.setEnabled(false);
					}
				} else {
					btnAdvance.setEnabled(false);
				}
			} catch (Exception e) {
				DialogUtil.showMessage(ActivitySetting.this, "Exception:"
						+ e.getMessage());
			}
			// Runs even after an exception above, so device is checked for null again.
			if (device != null && device.isConnected()) {
				emailCheck.setChecked(device.isEmailNotifyEnabled());
				eventNotifyCheck.setChecked(device.isEventNotifyEnabled());
				// Paired with removeDataListener in onDestroy, so no callbacks reach a destroyed
				// screen.
				device.addDataListener(this);
				int s;
				s = device.sendOnOffValues(true, ((byte) 0), ((byte) 0));
				System.out.println("  sendIOCtrl_on_off(get,.)=" + s);
				// Type 2 shows both check rows; type 3 also shows the advanced button; other types
				// keep them hidden.
				if (device.getDeviceType() == 2) {
					emailRow.setVisibility(View.VISIBLE);
					eventNotifyRow.setVisibility(View.VISIBLE);
				} else if (device.getDeviceType() == 3) {
					emailRow.setVisibility(View.VISIBLE);
					eventNotifyRow.setVisibility(View.VISIBLE);
					btnAdvance.setVisibility(View.VISIBLE);
				}
			} else {
				emailCheck.setEnabled(false);
				eventNotifyCheck.setEnabled(false);
			}
		} else {
			emailCheck.setEnabled(false);
			eventNotifyCheck.setEnabled(false);
			// Adding a camera starts from an empty P2PDevice, with the notification boxes disabled
			// since there is no connection.
			device = new P2PDevice();
		}
	}

	protected void bindListeners() {
		btnSave.setOnClickListener(saveListener);
		btnCancel.setOnClickListener(cancelListener);

		btnAdvance.setOnClickListener(advanceListener);

		btnSearch.setOnClickListener(searchListener);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// Order matters: initData and bindListeners use the views that bindViews finds, and those
		// exist only after setContentView.
		bindViews();
		initData();
		bindListeners();
		camNameInput.requestFocus();
	}

	/**
	 * Receives the messages built in onDataReceived, so SettingHandler handles device callbacks
	 * instead of the calling thread.
	 */
	private Handler handler = new SettingHandler(this);

	@Override
	protected void onDestroy() {
		if (device != null) {
			device.removeDataListener(this);
		}
		System.out.println(" ActivitySetting, onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onDataReceived(int type, Object userData, byte[] data) {
		Message msg = handler.obtainMessage();
		msg.what = type;
		msg.obj = userData;
		// The payload goes into a Bundle under "data"; a null payload leaves the message without
		// data.
		if (data != null) {
			Bundle b = new Bundle();
			b.putByteArray("data", data);
			msg.setData(b);
		}
		handler.sendMessage(msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 10) {
			// The advanced screen may have set a new camera password; show it so that Save keeps it.
			viewPwdInput.setText(device.viewPassword);

			// On success the screen closes through the same path as a Cancel click.
			if (resultCode == RESULT_OK) {
				btnCancel.performClick();

			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
