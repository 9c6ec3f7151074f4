/*
 * Shows and changes one camera's advanced settings. onCreate finds the camera by the
 * "P2PDev_index" extra, registers this activity as its data and AV listener, and asks for every
 * setting through refreshSettings. Answers come in on the camera's side through onDataReceived and
 * onStatus, which only repackage them as messages on handler, so the views are updated by
 * DeviceMessageHandler and not here. The set methods build little-endian payloads with ByteUtils
 * and send them with sendCommand. onDestroy removes both listeners, so a closed screen receives
 * nothing more.
 */
package com.velvalia.app07;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.p2p.protocol.SmtpSetting;
import com.velvalia.squla.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Advanced settings of one connected camera: video, environment, motion detection, time zone,
 * storage, Wi-Fi, passwords, e-mail, SD card format, firmware update and per-model profiles.
 * Started by SettingHandler with the extra "P2PDev_index" (index into ActivityMain.cameraList).
 * Camera answers arrive through onDataReceived and are shown by DeviceMessageHandler.
 */
public class ActivitySettingAdvanced extends Activity implements DataCallback, ImageCallback {

	// Zone names as sent to and read back from the camera (IO-control 58 / 57). Entry 15 is GMT.
	static String[] timeZoneNames = {
		"GMT-12:00", "GMT-11:00", "GMT-10:00", "GMT-09:30", "GMT-09:00", "GMT-08:00",
		"GMT-07:00", "GMT-06:00", "GMT-05:00", "GMT-04:30", "GMT-04:00", "GMT-03:30",
		"GMT-03:00", "GMT-02:00", "GMT-01:00", "GMT+00:00", "GMT+01:00", "GMT+02:00",
		"GMT+03:00", "GMT+03:30", "GMT+04:00", "GMT+04:30", "GMT+05:00", "GMT+05:30",
		"GMT+05:45", "GMT+06:00", "GMT+06:30", "GMT+07:00", "GMT+08:00", "GMT+09:00",
		"GMT+09:30", "GMT+10:00", "GMT+10:30", "GMT+11:00", "GMT+12:00", "GMT+12:45",
		"GMT+13:00", "GMT+14:00"
	};

	// Model of the camera, from the device info response; names the profile file.
	static String deviceModel = "";

	// Access points of the last Wi-Fi list response (WifiApInfo).
	static List wifiApList = new ArrayList();

	/**
	 * Result of the SD card format request (IO-control 40): an int code at the start.
	 */
	static class FormatResult {
		/**
		 * Stays 0 until parse runs, so a code of 0 may also mean that no answer has been parsed
		 * yet.
		 */
		private int code = 0;

		/**
		 * Reads four little-endian bytes at offset, so data must hold at least offset + 4 bytes or
		 * readInt throws ArrayIndexOutOfBoundsException.
		 */
		void parse(byte[] data, int offset) {
			this.code = ByteUtils.readInt(data, offset);
		}

		int getCode() {
			return this.code;
		}
	}

	Context context;
	/**
	 * Stays null when the extra is missing or negative; the send methods dereference it, so they
	 * may only run once onCreate has found a camera.
	 */
	P2PDevice device = null;
	/**
	 * onDataReceived and onStatus hand everything to this handler; the posted e-mail dialog also
	 * runs through it.
	 */
	DeviceMessageHandler handler = new DeviceMessageHandler(this);
	WaitingThread waitingThread = null;
	int fwUpdateResult = -1;
	FormatResult formatResult = new FormatResult();
	/**
	 * Copied from the camera's viewPassword in onCreate; stays empty when no camera was found.
	 */
	String devPassword = "";
	boolean userTouched = false;
	/**
	 * Entry count of the motion detection spinner, read in onCreate after the layout exists; 0
	 * before that.
	 */
	int motionLevelCount = 0;
	SmtpSetting smtpSetting = new SmtpSetting();

	Spinner videoQualitySpinner;
	Spinner environmentSpinner;
	Spinner motionDetectionSpinner;
	Spinner timeZoneSpinner;
	CheckBox daylightSavingCheck;
	CheckBox overwriteCheck;
	TextView firmwareView;
	TextView totalSpaceView;
	TextView freeSpaceView;
	View storageLayout;
	TextView wifiSsidView;
	TextView wifiStatusView;
	Button wifiButton;

	/**
	 * Reads a zero-terminated string starting at offset (the whole rest if there is no zero).
	 */
	static String readString(byte[] data, int offset) {
		// end stops at the first zero byte or at the array end. Bytes 'G','M','T',0 read from
		// offset 0 give "GMT". An offset equal to data.length gives an empty string, and a larger
		// offset makes the String constructor throw. The bytes are decoded with the platform
		// default charset.
		int end = offset;
		while (end < data.length && data[end] != 0) {
			end++;
		}
		return new String(data, offset, end - offset);
	}

	/** The camera's zone name in the form of timeZoneNames ("GMT+08:00"). */
	static String toTimeZoneKey(String name) {
		// Only strips leading and trailing whitespace (characters up to space); no other change is
		// made to the name.
		return name.trim();
	}

	// Payload of the video / environment / motion sets: int channel @0, int value @4.
	private static byte[] channelValue(int channel, int value) {
		// Each int is written lowest byte first. Channel 0 with value 4 gives 00 00 00 00 04 00 00
		// 00.
		byte[] data = new byte[8];
		System.arraycopy(ByteUtils.intToBytes(channel), 0, data, 0, 4);
		System.arraycopy(ByteUtils.intToBytes(value), 0, data, 4, 4);
		return data;
	}

	/**
	 * Sends the video quality of spinner entry position (IO-control 23): entry 1 is quality 4,
	 * entry 0 quality 1 (DeviceMessageHandler shows qualities up to 2 as entry 0).
	 */
	static void setVideoQuality(ActivitySettingAdvanced activity, int position) {
		// Every position other than 1 sends 1, not only position 0.
		int quality = (position == 1) ? 4 : 1;
		byte[] data = channelValue(0, quality);
		activity.device.sendCommand(23, data, data.length);
	}

	// Sends the environment mode, the spinner position (IO-control 31).
	void setEnvironmentMode(int mode) {
		// The spinner position is sent unchanged as the value, so the spinner's entry order must
		// match the camera's mode numbers.
		byte[] data = channelValue(0, mode);
		this.device.sendCommand(31, data, data.length);
	}

	// Sends the motion detection level, the spinner position (IO-control 35).
	void setMotionDetection(int level) {
		// Level n is the spinner's nth entry, so the entries must stay in the order the camera
		// numbers them.
		byte[] data = channelValue(0, level);
		this.device.sendCommand(35, data, data.length);
	}

	/**
	 * Sends the selected time zone and the daylight saving flag (IO-control 58), in the layout of
	 * the time zone response: zone name as a C string @0, daylight saving @14 (1 = on).
	 */
	void applyTimeZone() {
		// Bytes 13 and 15 are never written, so they stay zero.
		byte[] data = new byte[16];
		Arrays.fill(data, (byte) 0);
		// The position indexes timeZoneNames, which is also the spinner's adapter array, so the
		// position and the name always agree.
		byte[] name = timeZoneNames[this.timeZoneSpinner.getSelectedItemPosition()].getBytes();
		// Copies at most 13 bytes, so byte 13 stays zero and ends the name for readString.
		// "GMT+05:45" fills bytes 0 to 8.
		System.arraycopy(name, 0, data, 0, Math.min(name.length, 13));
		data[14] = (byte) (this.daylightSavingCheck.isChecked() ? 1 : 0);
		this.device.sendCommand(58, data, data.length);
	}

	/**
	 * Opens the e-mail settings dialog. It is posted, so a caller that updates smtpSetting right
	 * after this call (LoadProfileListener) has the dialog show the updated values.
	 */
	void showEmailSettings() {
		// Built now, but it only runs its click once the handler runs the posted Runnable.
		final EmailSettingsListener listener = new EmailSettingsListener(this);
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				// The click gets null as its view.
				listener.onClick(null);
			}
		});
	}

	/**
	 * Asks the camera for everything this screen shows: device info (5), on/off flags (17), video
	 * setting (25), Wi-Fi list (27), motion detection (33), SMTP setting (45) and time zone (56).
	 */
	void refreshSettings() {
		// One zeroed four-byte payload serves every request below.
		byte[] empty = new byte[4];
		Arrays.fill(empty, (byte) 0);
		this.device.sendCommand(5, empty, empty.length);
		this.device.sendOnOffValues(true, (byte) 0, (byte) 0);
		this.device.sendCommand(25, empty, empty.length);
		this.device.sendCommand(27, empty, empty.length);
		this.device.sendCommand(33, empty, empty.length);
		this.device.sendCommand(45, empty, empty.length);
		this.device.sendCommand(56, empty, empty.length);
	}

	private void bindViews() {
		this.videoQualitySpinner = (Spinner) findViewById(R.id.spinVideoQuality);
		this.environmentSpinner = (Spinner) findViewById(R.id.spinEnvironmentMode);
		this.motionDetectionSpinner = (Spinner) findViewById(R.id.spinMotionDetection);
		this.timeZoneSpinner = (Spinner) findViewById(R.id.spinTimeZone);
		this.daylightSavingCheck = (CheckBox) findViewById(R.id.chkDaylightSaving);
		this.overwriteCheck = (CheckBox) findViewById(R.id.chkOverwrite);
		this.firmwareView = (TextView) findViewById(R.id.txtFirmware);
		this.totalSpaceView = (TextView) findViewById(R.id.txtTotalSpace);
		this.freeSpaceView = (TextView) findViewById(R.id.txtFreeSpace);
		this.storageLayout = findViewById(R.id.layoutStorage);
		this.wifiSsidView = (TextView) findViewById(R.id.txtWiFiSSID);
		this.wifiStatusView = (TextView) findViewById(R.id.txtWiFiStatus);
		this.wifiButton = (Button) findViewById(R.id.btnManageWiFi);
	}

	private void bindListeners() {
		// The adapter shows timeZoneNames itself. Position 15 stays selected until the camera's
		// time zone answer changes it.
		ArrayAdapter<String> zoneAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, timeZoneNames);
		zoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.timeZoneSpinner.setAdapter(zoneAdapter);
		this.timeZoneSpinner.setSelection(15);

		// Each spinner gets its own touch listener and selection listener, and all of them reach
		// back to this activity.
		Spinner[] spinners = { this.videoQualitySpinner, this.environmentSpinner, this.motionDetectionSpinner, this.timeZoneSpinner };
		for (Spinner spinner : spinners) {
			spinner.setOnTouchListener(new AdvancedTouchListener(this));
			spinner.setOnItemSelectedListener(new SettingSelectedListener(this));
		}

		findViewById(R.id.btnApplyTimeZone).setOnClickListener(new ActionClickListener(this));
		this.wifiButton.setOnClickListener(new WifiManageClickListener(this));
		findViewById(R.id.btnModifyDevPassword).setOnClickListener(new ModifyDevPasswordListener(this));
		findViewById(R.id.btnModifyAdminPassword).setOnClickListener(new ModifyAdminPasswordListener(this));
		findViewById(R.id.btnEmailSettings).setOnClickListener(new EmailSettingsClickListener(this));
		findViewById(R.id.btnFormatSdcard).setOnClickListener(new FormatSdcardListener(this));
		findViewById(R.id.btnUpdateFirmware).setOnClickListener(new UpdateFirmwareListener(this));
		findViewById(R.id.btnSaveProfile).setOnClickListener(new SaveProfileListener(this));
		findViewById(R.id.btnLoadProfile).setOnClickListener(new LoadProfileClickListener(this));
		findViewById(R.id.btnClose).setOnClickListener(new CloseClickListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come before bindViews, and bindViews before bindListeners, because
		// bindListeners uses the fields that bindViews fills.
		setContentView(R.layout.setting_advanced);
		this.context = this;
		bindViews();
		bindListeners();
		this.motionLevelCount = this.motionDetectionSpinner.getCount();

		// Controls that need the camera's answer stay disabled until DeviceMessageHandler has it.
		this.videoQualitySpinner.setEnabled(false);
		this.environmentSpinner.setEnabled(false);
		this.motionDetectionSpinner.setEnabled(false);
		this.wifiButton.setEnabled(false);

		// -1 when the extra is absent, which leaves device null. An index past the end of
		// cameraList makes get throw.
		int index = getIntent().getIntExtra("P2PDev_index", -1);
		if (index >= 0) {
			this.device = (P2PDevice) ActivityMain.cameraList.get(index);
		}
		if (this.device != null) {
			this.devPassword = this.device.viewPassword;
			// deviceModel is static, so it keeps the model of the camera last opened here even
			// after this screen closes.
			deviceModel = this.device.deviceModel;
			// The listeners are added before refreshSettings, so no answer to its requests can
			// arrive before something is listening.
			this.device.addDataListener(this);
			this.device.addAVListener(this);
			refreshSettings();
		}
	}

	@Override
	protected void onDestroy() {
		// Mirrors onCreate: a null device means nothing was registered, so nothing is removed.
		if (this.device != null) {
			this.device.removeDataListener(this);
			this.device.removeAVListener(this);
		}
		super.onDestroy();
	}

	// Camera data: the IO-control type becomes msg.what, the payload the "data" byte array.
	@Override
	public void onDataReceived(int type, Object userData, byte[] data) {
		Message msg = this.handler.obtainMessage();
		msg.what = type;
		msg.obj = userData;
		// A null payload sends the message without a bundle, so it has no "data" entry.
		if (data != null) {
			Bundle b = new Bundle();
			b.putByteArray("data", data);
			msg.setData(b);
		}
		this.handler.sendMessage(msg);
	}

	// Connection statuses (5006 = session lost, which ends a wait for an answer).
	@Override
	public void onStatus(int status, Object userData, int arg1, int arg2) {
		// Only the status code is passed on; userData, arg1 and arg2 are dropped.
		this.handler.sendEmptyMessage(status);
	}

	/**
	 * Frames are not drawn on this screen.
	 */
	@Override
	public void onBitmapReady(Bitmap bmp, Object userData) {
	}

	@Override
	public void onAVStatus(int status, Object userData, int arg1, int arg2) {
	}
}
