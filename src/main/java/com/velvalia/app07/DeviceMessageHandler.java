/*
 * Applies device responses to the advanced settings screen. Each message carries a type code in
 * what and an optional byte array under the "data" key. The switch parses that payload with the
 * matching ioctrl class and updates spinners, text views, check boxes, the shared wifiApList or
 * result fields on ActivitySettingAdvanced. Some replies instead stop the activity's
 * waitingThread, and the Wi-Fi set reply finishes the activity one second later.
 */
package com.velvalia.app07;

import android.content.ContentValues;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.p2p.ioctrl.DeviceInfo;
import com.p2p.ioctrl.MotionDetectSetting;
import com.p2p.ioctrl.VideoSetting;
import com.p2p.ioctrl.WifiApInfo;
import com.velvalia.squla.R;

import java.util.Arrays;

class DeviceMessageHandler extends Handler {
	
	final ActivitySettingAdvanced activity;
	
	DeviceMessageHandler(ActivitySettingAdvanced activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// data stays null when the message has no bundle or no "data" entry, and every case that
		// reads it checks for null first.
		byte[] data = null;
		
		Bundle bundle = msg.getData();
		if (bundle != null) {
			data = bundle.getByteArray("data");
		}

		switch (msg.what) {
		
		case 5006:
			if (this.activity.waitingThread != null) {
				this.activity.waitingThread.stopAndJoin();
			}
			break;
			
		// set password response
		case 22:
			if (data != null) {
				// A zero first byte counts as success: the new password is stored on the device
				// object and saved, encoded, to its TabCameras row; any other value shows the
				// failure message.
				if (data[0] == 0) {
					if(this.activity.device != null) {
						this.activity.device.viewPassword = this.activity.devPassword;
						
						ContentValues values = new ContentValues();
						values.put("view_pwd",
								CameraDao.encode(this.activity.devPassword));
						// A failed database update is only printed, and viewPassword has already
						// been changed by then.
						try {
							CameraDao.updateRow(this.activity,
									"TabCameras", values,
									(int) this.activity.device.rowId);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				if (data[0] != 0) {
					DialogUtil.showMessage(this.activity, this.activity.getText(R.string.tips_fail_set_password).toString());
				}
			}
			break;
			
		// video quality and environment mode
		case 26:
			if (data != null) {
				
				VideoSetting resp = new VideoSetting();
				resp.parse(data, 0);
				
				int nValue = resp.getQuality();
				// Quality values up to 2 select entry 0 and 4 selects entry 1; any other value,
				// such as 3, leaves entry 0.
				int qualityEntry = 0;
				if (nValue <= 2) {
					qualityEntry = 0;
				} else if(nValue == 4) {
					qualityEntry = 1;
				}
				
				this.activity.videoQualitySpinner.setEnabled(true);
				this.activity.environmentSpinner.setEnabled(true);
				
				// These selections come from code, so SettingSelectedListener ignores them unless
				// userTouched is set, and they are not sent back to the device.
				this.activity.videoQualitySpinner.setSelection(qualityEntry);
				this.activity.environmentSpinner.setSelection(resp.getEnvironment());
			}
			break;
			
		// device info
		case 6:
			if (data != null) {
				DeviceInfo info = new DeviceInfo();
				info.parse(data, 0);
				

				System.out.println("Device Info "
						+ "Model:" + info.getModel() + " Vendor:"
						+ info.getVendor() + " FWVer:" + info.getFirmwareVersion() + " Total:"
						+ info.getTotalSpace() + " MB Free:" + info.getFreeSpace()
						+ " MB");
				
				// A positive total shows the storage layout, a negative one hides it and shows 0
				// MB, and exactly 0 leaves the layout's visibility as it was.
				long totalSpace = info.getTotalSpace();

				// deviceModel is static and names the SharedPreferences file that the profile save
				// and load listeners use.
				ActivitySettingAdvanced.deviceModel = info.getModel() ;
				
				this.activity.firmwareView.setText(info.getFirmwareVersion());
				this.activity.totalSpaceView.setText(info.getTotalSpace()+" MB");
				this.activity.freeSpaceView.setText(info.getFreeSpace()+" MB");
				if(totalSpace > 0) {
					this.activity.totalSpaceView.setText(String.valueOf(totalSpace)+" MB");
					this.activity.storageLayout.setVisibility(View.VISIBLE);
				} else if (totalSpace < 0) {
					this.activity.totalSpaceView.setText("0 MB");
					this.activity.storageLayout.setVisibility(View.GONE);
				}
			}			
			break;
			
		// time zone and daylight saving
		case 57:
			if (data != null) {
				// The zone string at offset 0 is turned into a key and searched for in
				// timeZoneNames; with no match, index ends equal to the array length and falls
				// back to entry 15.
				String timeZone = ActivitySettingAdvanced.toTimeZoneKey(ActivitySettingAdvanced.readString(data, 0));
				int index = 0;
				for(String tz : ActivitySettingAdvanced.timeZoneNames) {
					if(timeZone.equals(tz)) {
						break;
					}
					index++;
				}
				
				if(index >= ActivitySettingAdvanced.timeZoneNames.length) {
					index = 15;
				}

				this.activity.timeZoneSpinner.setSelection(index);
				
				// Byte 14 holds the daylight saving flag, and only the value 1 counts as on.
				boolean dst = (data[14] == 1);				
				this.activity.daylightSavingCheck.setChecked(dst);
			}			
			break;
			
		case 18:
			// Reads the overwrite flag from the device object rather than from the message
			// payload.
			this.activity.overwriteCheck.setChecked(this.activity.device.isOverwriteEnabled());
			break;
			
		// IOCTRL_TYPE_GETMOTIONDETECT_RESP
		case 34:
			if (data != null) {
				this.activity.motionDetectionSpinner.setEnabled(true);
				
				MotionDetectSetting resp = new MotionDetectSetting();
				resp.parse(data, 0);
				
				int nValue = resp.getLevel();
				System.out.println("spinEnvironmentMode, IOCTRL_TYPE_GETMOTIONDETECT_RESP,nValue="+nValue);
				// Levels beyond the spinner's range are clamped to its last entry: with
				// motionLevelCount 4, a level of 6 selects position 3.
				if(nValue >= this.activity.motionLevelCount) {
					nValue = this.activity.motionLevelCount - 1;
				}
				
				this.activity.motionDetectionSpinner.setSelection(nValue);
			}
			break;
			
		// e-mail settings
		case 46:
			if (data != null) {
				this.activity.smtpSetting.parse(data, 0);
			}
			break;
			
		case 40:
			if (data != null) {
				// The result is parsed before the waiting thread is stopped, so it is already in
				// place once the thread has been joined.
				this.activity.formatResult.parse(data, 0);

				if (this.activity.waitingThread != null) {
					this.activity.waitingThread.stopAndJoin();
				}
			}
			break;
			
		case 111:
			if (data != null) {
				// The firmware update status is the first byte, read as a signed value.
				this.activity.fwUpdateResult = data[0];
				
				if (this.activity.waitingThread != null) {
					this.activity.waitingThread.stopAndJoin();
				}
			}
			break;
			
		case 50:
			if (data != null && data[0] != 0) {
				DialogUtil.showMessage(this.activity, this.activity.getText(R.string.tips_fail_set_password).toString());
			}
			break;
		
		// IOCTRL_TYPE_LISTWIFIAP_RESP
		case 28:
			{
				boolean found = false;
				
				// The first four bytes hold the access point count; a missing or shorter payload
				// counts as zero.
				int total = (data != null && data.length >= 4) ? ByteUtils.readInt(data, 0) : 0;
				int size = WifiApInfo.getSize();
				// The shared list is cleared before parsing, so afterwards it holds only this
				// reply's entries, or none.
				ActivitySettingAdvanced.wifiApList.clear();
				
				System.out.println("IOCTRL_TYPE_LISTWIFIAP_RESP, count="+total + ", data.length="+(data == null ? 0 : data.length));
				
				if(total > 0 && data != null && data.length >= 40) {
					for(int i = 0; i < total; i++) {
						// Record i starts at byte 4 + i * size, so for i = 1 it starts at 4 +
						// size; the loop stops before any record whose first 36 bytes would run
						// past the array.
						if(4 + i * size + 36 > data.length) {
							break;
						}
						// Only 31 bytes are copied into a zeroed 32-byte buffer, so the last byte
						// stays 0 and the SSID always ends in a zero byte.
						byte[] ssid = new byte[32];
						Arrays.fill(ssid, (byte)0);
						System.arraycopy(data, 4 + i * size, ssid, 0, 31);
						byte mode = data[4 + i * size + 32];
						byte enctype = data[4 + i * size + 33];
						byte signal = data[4 + i * size + 34];
						byte status = data[4 + i * size + 35];
						
						ActivitySettingAdvanced.wifiApList.add(new WifiApInfo(ssid, mode, enctype, signal, status));
						
						System.out.println("ssid="+ActivitySettingAdvanced.readString(ssid, 0)+", status="+status);
						
						// Statuses 1 to 5 each mark the entry as the current network, each with
						// its own status text; when several records match, the last one wins.
						if(status == 1) {
							found = true;
							this.activity.wifiSsidView.setText(ActivitySettingAdvanced.readString(ssid, 0));
							this.activity.wifiSsidView.setTypeface(null, Typeface.BOLD);
							this.activity.wifiStatusView.setText(this.activity.getText(R.string.tips_wifi_connected));
						} else if(status == 2) {
							found = true;
							this.activity.wifiSsidView.setText(ActivitySettingAdvanced.readString(ssid, 0));
							this.activity.wifiSsidView.setTypeface(null, Typeface.BOLD);
							this.activity.wifiStatusView.setText(this.activity.getText(R.string.tips_wifi_wrongpassword));
						} else if(status == 3) {
							found = true;
							this.activity.wifiSsidView.setText(ActivitySettingAdvanced.readString(ssid, 0));
							this.activity.wifiSsidView.setTypeface(null, Typeface.BOLD);
							this.activity.wifiStatusView.setText(this.activity.getText(R.string.tips_wifi_weak_signal));
						} else if(status == 4) {
							found = true;
							this.activity.wifiSsidView.setText(ActivitySettingAdvanced.readString(ssid, 0));
							this.activity.wifiSsidView.setTypeface(null, Typeface.BOLD);
							this.activity.wifiStatusView.setText(this.activity.getText(R.string.tips_wifi_connecting));
						} else if(status == 5) {
							found = true;
							this.activity.wifiSsidView.setText(ActivitySettingAdvanced.readString(ssid, 0));
							this.activity.wifiSsidView.setTypeface(null, Typeface.BOLD);
							this.activity.wifiStatusView.setText(this.activity.getText(R.string.tips_wifi_invalid_ssid));
						}
					}
				}
				
				if(!found) {
					this.activity.wifiSsidView.setText(this.activity.getText(R.string.tips_wifi_none));
					this.activity.wifiSsidView.setTypeface(null, Typeface.BOLD);
					this.activity.wifiStatusView.setText("");
				}
				
				this.activity.wifiButton.setEnabled(true);
			}
			break;
			
		// IOCTRL_TYPE_SETWIFI_RESP
		case 30:
			if(data != null) {
				// The result byte is read unsigned and only logged; the activity finishes with
				// RESULT_OK after 1000 ms whatever its value.
				int result = data[0] & 0xFF;
				System.out.println(" IOCTRL_TYPE_SETWIFI_RESP, result="+result);
				
				this.activity.handler.postDelayed(new FinishWithResultRunnable(this), 1000);
			}
			break;
		}
	}
}
