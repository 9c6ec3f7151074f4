/*
 * Robolectric tests of a connected camera's settings, from the edit screen (ActivitySetting)
 * through the admin password to the advanced screen (ActivitySettingAdvanced). Before each test
 * the camera is started and stored, and the test waits until the main list shows it as Connected.
 * openAdvanced goes through edit mode, the edit icon (request 1) and the admin password dialog
 * (request 10). It then waits until the advanced screen has the camera's answers. Most tests
 * change a setting, close both screens and open them again to check that the camera kept the
 * value. The fields main, setting and advIntent carry the screens between helpers within one test.
 */
package com.velvalia.app07;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velvalia.squla.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The camera's settings from ActivitySetting (edit mode of a connected type-3 camera) and
 * the advanced settings screen, against the camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	ActivityMain main;
	/**
	 * It is reassigned on every openSetting, so after a reopen it always refers to the newest edit
	 * screen.
	 */
	ActivitySetting setting;
	/**
	 * It holds the intent of the last advanced screen, so a test can hand that screen's result
	 * back to setting with receiveResult.
	 */
	Intent advIntent;

	@Before
	public void start() throws Exception
	{
		AppFixture.startCamera();
		AppFixture.storeCamera("Door", AppFixture.ID, AppFixture.PASSWORD);
		main = AppFixture.launchMain().get();
		final ListView list = (ListView) main.findViewById(R.id.lst_cams);
		// The status view is read only once the list has a row. Up to 15 seconds are allowed for
		// the connection.
		AppFixture.waitFor("Connected", 15000, () -> list.getChildCount() > 0
				&& "Connected".equals(text(list.getChildAt(0).findViewById(R.id.cam_status1))));
	}

	@After
	public void stop()
	{
		AppFixture.tearDown();
	}

	/** Settings button (edit mode) → edit icon of the row → ActivitySetting. */
	void openSetting()
	{
		// The settings button is clicked only when edit mode is off. A second openSetting in the
		// same test therefore does not press it again.
		if (!main.editMode)
			main.findViewById(R.id.img_setting).performClick();
		ListView list = (ListView) main.findViewById(R.id.lst_cams);
		// Pending main-looper work runs first, so the row shows its edit icon before the click.
		idle();
		list.getChildAt(0).findViewById(R.id.img_edit1).performClick();
		ShadowActivity.IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1, r.requestCode);
		setting = Robolectric.buildActivity(ActivitySetting.class, r.intent).setup().get();
	}

	/** Types the admin password in the dialog of the advanced button and presses OK. */
	void sendAdminPassword(String pwd)
	{
		setting.findViewById(R.id.btn_advance).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		set(d, R.id.edtAdminPassword, pwd);
		d.findViewById(R.id.btnOK).performClick();
	}

	ActivitySettingAdvanced openAdvanced(String adminPwd) throws Exception
	{
		openSetting();
		return advancedAfter(adminPwd);
	}

	/** The admin password → the advanced screen (request 10) with the camera's answers shown. */
	ActivitySettingAdvanced advancedAfter(String adminPwd) throws Exception
	{
		sendAdminPassword(adminPwd);
		final ShadowActivity sa = shadowOf(setting);
		// The admin password is checked asynchronously, so the helper polls with peek, which
		// leaves the intent queued, and then takes it with get.
		AppFixture.waitFor("advanced settings", 5000, () -> sa.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult r = sa.getNextStartedActivityForResult();
		assertEquals(10, r.requestCode);
		advIntent = r.intent;
		final ActivitySettingAdvanced adv = Robolectric.buildActivity(ActivitySettingAdvanced.class, r.intent).setup().get();
		// The screen counts as ready only once the Wi-Fi button and both spinners are enabled and
		// the firmware text is filled in. Asserting earlier would read the values from before the
		// camera answered.
		AppFixture.waitFor("the answers", 5000, () -> adv.wifiButton.isEnabled() && adv.motionDetectionSpinner.isEnabled()
				&& adv.videoQualitySpinner.isEnabled() && adv.firmwareView.getText().length() > 0);
		return adv;
	}

	static String text(AlertDialog d, int id)
	{
		return text(d.findViewById(id));
	}

	static String text(View v)
	{
		return ((TextView) v).getText().toString();
	}

	/**
	 * The cast to TextView also works for the EditText fields of the dialogs.
	 */
	static void set(AlertDialog d, int id, String value)
	{
		((TextView) d.findViewById(id)).setText(value);
	}

	static void idle()
	{
		// This runs everything queued on the main looper now; delayed messages stay queued.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Only the advanced screen is closed by its button. The edit screen is finished directly, and
	 * no result is handed back to it.
	 */
	void closeBoth(ActivitySettingAdvanced adv)
	{
		adv.findViewById(R.id.btnClose).performClick();
		setting.finish();
	}

	/**
	 * The dialog is returned so the caller can check isShowing: a dialog still showing means the
	 * entries were refused on the phone, before anything was sent.
	 */
	static AlertDialog passwords(View button, String old, String pwd, String confirm)
	{
		button.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		set(d, R.id.edtOldPassword, old);
		set(d, R.id.edtNewPassword, pwd);
		set(d, R.id.edtConfirmPassword, confirm);
		d.findViewById(R.id.btnOK).performClick();
		return d;
	}

	static void confirm(View button)
	{
		button.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/**
	 * String.valueOf turns a missing toast into "null", so polling before the first toast does not
	 * throw.
	 */
	static void waitToast(final String text) throws Exception
	{
		AppFixture.waitFor("toast " + text, 5000, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	static void touch(View v)
	{
		// A single ACTION_UP at (1, 1) marks the spinner as touched by the user. The advanced
		// tests rely on this, because a change by code alone is not sent.
		MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0);
		v.dispatchTouchEvent(up);
	}

	@Test
	public void adminPasswordGuardsAdvancedSettings() throws Exception
	{
		openSetting();
		assertEquals(View.VISIBLE, setting.findViewById(R.id.btn_advance).getVisibility());
		// A wrong admin password gives a toast and starts no activity. A second try with the right
		// password still opens the advanced screen.
		sendAdminPassword("wrong");
		waitToast("Wrong administrator password");
		assertTrue(shadowOf(setting).peekNextStartedActivityForResult() == null);

		advancedAfter("admin");
	}

	@Test
	public void advancedShowsAnswersAndSendsOnlyUserChanges() throws Exception
	{
		ActivitySettingAdvanced adv = openAdvanced("admin");
		assertEquals("1.0.2.3", text(adv.firmwareView));
		assertEquals("7600 MB", text(adv.totalSpaceView));
		assertEquals(View.VISIBLE, adv.storageLayout.getVisibility());
		assertEquals(0, adv.videoQualitySpinner.getSelectedItemPosition());
		assertEquals(0, adv.environmentSpinner.getSelectedItemPosition());
		assertEquals(2, adv.motionDetectionSpinner.getSelectedItemPosition());
		assertEquals("GMT+08:00", adv.timeZoneSpinner.getSelectedItem());
		assertFalse(adv.daylightSavingCheck.isChecked());
		assertTrue(adv.overwriteCheck.isChecked());
		assertEquals("StandIn-Home", text(adv.wifiSsidView));
		assertEquals("Connected", text(adv.wifiStatusView));

		// a change by code is not sent; changes after a touch are, and the time zone button sends
		adv.environmentSpinner.setSelection(3);
		touch(adv.videoQualitySpinner);
		adv.videoQualitySpinner.setSelection(1);
		idle();
		touch(adv.motionDetectionSpinner);
		adv.motionDetectionSpinner.setSelection(3);
		idle();
		adv.timeZoneSpinner.setSelection(0);
		adv.daylightSavingCheck.setChecked(true);
		adv.findViewById(R.id.btnApplyTimeZone).performClick();
		closeBoth(adv);
		assertTrue(adv.isFinishing());
		// Close ends the advanced screen with RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(adv).getResultCode());

		ActivitySettingAdvanced again = openAdvanced("admin");
		assertEquals(1, again.videoQualitySpinner.getSelectedItemPosition());
		assertEquals(0, again.environmentSpinner.getSelectedItemPosition());
		assertEquals(3, again.motionDetectionSpinner.getSelectedItemPosition());
		assertEquals("GMT-12:00", again.timeZoneSpinner.getSelectedItem());
		assertTrue(again.daylightSavingCheck.isChecked());
	}

	@Test
	public void wifiDialogAppliesNetworkAndClosesBothScreens() throws Exception
	{
		final ActivitySettingAdvanced adv = openAdvanced("admin");
		adv.wifiButton.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		Spinner ssid = (Spinner) d.findViewById(R.id.spinWiFiSSID);
		assertEquals(3, ssid.getCount());
		// Index 2 is the third network, and selecting it fills in its security and signal text.
		ssid.setSelection(2);
		idle();
		assertEquals("Neighbour-5G", ssid.getSelectedItem());
		assertEquals("WPA AES", text(d, R.id.txtWiFiSecurity));
		assertEquals("31 %", text(d, R.id.txtWiFiSignal));
		EditText pwd = (EditText) d.findViewById(R.id.edtWiFiPassword);
		pwd.setText("secret99");
		CheckBox show = (CheckBox) d.findViewById(R.id.chbShowHiddenPassword);
		// The show-password box switches the field between plain and masked text, one way per
		// click.
		show.performClick();
		assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		show.performClick();
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

		// OK closes the dialog and shows "Connecting…". The advanced screen then finishes with
		// RESULT_OK, and handing that result to the edit screen finishes it as well.
		d.findViewById(R.id.btn_ok).performClick();
		assertFalse(d.isShowing());
		assertEquals("Connecting\u2026", text(adv.wifiStatusView));
		AppFixture.waitFor("the screen to close", 5000, () -> adv.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(adv).getResultCode());
		shadowOf(setting).receiveResult(advIntent, Activity.RESULT_OK, null);
		assertTrue(setting.isFinishing());

		ActivitySettingAdvanced again = openAdvanced("admin");
		assertEquals("Neighbour-5G", text(again.wifiSsidView));
		assertEquals("Connected", text(again.wifiStatusView));
	}

	@Test
	public void devicePasswordIsKeptOnCameraAndStoredEncoded() throws Exception
	{
		final ActivitySettingAdvanced adv = openAdvanced("admin");
		View button = adv.findViewById(R.id.btnModifyDevPassword);
		// Mismatched new passwords are refused on the phone with a toast, and the dialog stays.
		// "abcdef" against "ABCDEF" is refused too, so the comparison is case-sensitive.
		AlertDialog d = passwords(button, "123456", "654321", "654322");
		assertEquals("The new passwords do not match.", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		assertTrue(passwords(button, "123456", "abcdef", "ABCDEF").isShowing());
		d = passwords(button, "123456", "654321", "654321");
		assertFalse(d.isShowing());
		// The kept password changes only after the camera answers, so the test polls. Column 5 of
		// the camera row then holds the new password in encoded form.
		AppFixture.waitFor("the new password", 5000, () -> "654321".equals(adv.device.viewPassword));
		CameraDao dao = new CameraDao(adv);
		Cursor c = dao.queryCameras();
		assertTrue(c.moveToNext());
		assertEquals(CameraDao.encode("654321"), c.getString(5));
		c.close();
		dao.close();

		// a wrong old password: the camera refuses, the kept password stays
		passwords(button, "123456", "111111", "111111");
		waitToast("Could not set the password.");
		assertEquals("654321", adv.device.viewPassword);

		// the camera keeps 32 bytes of a longer password
		assertFalse(passwords(button, "654321", LONG, LONG).isShowing());
		AppFixture.waitFor("the long password", 5000, () -> LONG.equals(adv.device.viewPassword));

		// back on the edit screen, Save keeps the camera's new password
		adv.findViewById(R.id.btnClose).performClick();
		// The canceled result is handed back by hand before Save, so the edit screen is active
		// again. Save must then store the password the advanced screen changed.
		shadowOf(setting).receiveResult(advIntent, Activity.RESULT_CANCELED, null);
		setting.findViewById(R.id.btn_save).performClick();
		MainScreenTest.confirmLatest();
		assertEquals(CameraDao.encode(LONG), MainScreenTest.stored(adv, 5));
	}

	/**
	 * 40 characters: two runs of "0123…", with the alphabet between them.
	 */
	static final String LONG = "0123456789abcdefghijklmnopqrstuvwxyz0123";

	@Test
	public void adminPasswordChangeAndRefusal() throws Exception
	{
		ActivitySettingAdvanced adv = openAdvanced("admin");
		View button = adv.findViewById(R.id.btnModifyAdminPassword);
		// The admin password goes from admin to boss. The CHIEF mismatch is refused on the phone.
		// An old "admin" is then wrong, and the camera refuses it.
		assertFalse(passwords(button, "admin", "boss", "boss").isShowing());
		assertTrue(passwords(button, "boss", "chief", "CHIEF").isShowing());
		passwords(button, "admin", "chief", "chief");
		waitToast("Could not set the password.");
		closeBoth(adv);
		adv = openAdvanced("boss");
		assertFalse(passwords(adv.findViewById(R.id.btnModifyAdminPassword), "boss", LONG, LONG).isShowing());
		closeBoth(adv);
		// openAdvanced fails unless request 10 starts, so this line alone proves the camera
		// accepts the 40-character admin password.
		openAdvanced(LONG);
	}

	@Test
	public void emailSettingsShowSslPortAndReadBack() throws Exception
	{
		ActivitySettingAdvanced adv = openAdvanced("admin");
		adv.findViewById(R.id.btnEmailSettings).performClick();
		idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		EditText port = (EditText) d.findViewById(R.id.smtp_port);
		CheckBox ssl = (CheckBox) d.findViewById(R.id.smtp_ssl_enable);
		assertEquals("", text(d, R.id.smtp_server));
		// Each click on the SSL box switches the port between 465 and 25. The third click leaves
		// SSL on.
		ssl.performClick();
		assertEquals("465", text(port));
		ssl.performClick();
		assertEquals("25", text(port));
		ssl.performClick();
		set(d, R.id.smtp_server, "smtp.example.org");
		set(d, R.id.smtp_user, "cam");
		set(d, R.id.smtp_passwd, "pw");
		set(d, R.id.smtp_receiver, "me@example.org");
		set(d, R.id.smtp_port, "99999999999");
		d.findViewById(R.id.btnOK).performClick();
		assertEquals("The port is not valid.", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		set(d, R.id.smtp_port, "465");
		d.findViewById(R.id.btnOK).performClick();
		assertFalse(d.isShowing());
		closeBoth(adv);

		final ActivitySettingAdvanced again = openAdvanced("admin");
		// The SMTP answer arrives after the other answers, so the test waits for a server name
		// before it opens the dialog.
		AppFixture.waitFor("the SMTP answer", 5000, () -> again.smtpSetting.getServer().length() > 0);
		again.findViewById(R.id.btnEmailSettings).performClick();
		idle();
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("smtp.example.org", text(d, R.id.smtp_server));
		assertEquals("465", text(d, R.id.smtp_port));
		assertTrue(((CheckBox) d.findViewById(R.id.smtp_ssl_enable)).isChecked());
		assertEquals("cam", text(d, R.id.smtp_user));
		assertEquals("me@example.org", text(d, R.id.smtp_receiver));
	}

	@Test
	public void formatSdcardWaitsForAnswerAndRefreshes() throws Exception
	{
		final ActivitySettingAdvanced adv = openAdvanced("admin");
		// Free space differs from the total before the format and equals it afterwards.
		assertFalse("7600 MB".equals(text(adv.freeSpaceView)));
		confirm(adv.findViewById(R.id.btnFormatSdcard));
		// A waiting dialog stays up until the camera answers. The answer closes it with a toast,
		// and the event count drops to 0.
		AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(wait.isShowing());
		waitToast("SD card formatted");
		assertFalse(wait.isShowing());
		AppFixture.waitFor("the refreshed space", 5000, () -> "7600 MB".equals(text(adv.freeSpaceView)));
		assertEquals(0, AppFixture.camera.getEventCount());
		closeBoth(adv);

		// no card: the storage part stays hidden and the format says so
		AppFixture.camera.setSdCard(false);
		ActivitySettingAdvanced again = openAdvanced("admin");
		assertEquals(View.GONE, again.storageLayout.getVisibility());
		confirm(again.findViewById(R.id.btnFormatSdcard));
		waitToast("No SD card in the camera");
	}

	@Test
	public void firmwareUpdateCountsDownOrShowsError() throws Exception
	{
		ActivitySettingAdvanced adv = openAdvanced("admin");
		confirm(adv.findViewById(R.id.btnUpdateFirmware));
		// The count-down dialog may appear only after the camera answers, so the test polls its
		// type.
		AppFixture.waitFor("the count-down", 5000, () -> ShadowDialog.getLatestDialog() instanceof DlgWait);
		DlgWait dlg = (DlgWait) ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		assertTrue(text(dlg.tipView).endsWith("Please wait 30 seconds."));
		dlg.dismiss();

		// a second request while the update runs: status 1
		confirm(adv.findViewById(R.id.btnUpdateFirmware));
		waitToast("Firmware update failed (error 1).");
	}

	@Test
	public void profileSaveAndLoad() throws Exception
	{
		final ActivitySettingAdvanced adv = openAdvanced("admin");
		// Loading before any save finds no profile.
		confirm(adv.findViewById(R.id.btnLoadProfile));
		idle();
		assertEquals("Profile Not Find", ShadowToast.getTextOfLatestToast());

		adv.findViewById(R.id.btnSaveProfile).performClick();
		idle();
		assertEquals("Profile WAPP-720P.xml saved", ShadowToast.getTextOfLatestToast());
		// The profile is stored as shared preferences named after the model.
		SharedPreferences prefs = adv.getSharedPreferences("WAPP-720P", 0);
		assertEquals(2, prefs.getInt("motiondetection", -1));
		assertEquals(28, prefs.getInt("timezone", -1));

		// Motion is touched and sent as 0, while environment is changed by code only. The load
		// puts back 2 and 0. The reopened screen shows 2, so loading sent the level to the camera.
		touch(adv.motionDetectionSpinner);
		adv.motionDetectionSpinner.setSelection(0);
		idle();
		adv.environmentSpinner.setSelection(2);
		confirm(adv.findViewById(R.id.btnLoadProfile));
		idle();
		assertEquals("Profile WAPP-720P.xml\nUpdate Success", ShadowToast.getTextOfLatestToast());
		assertEquals(2, adv.motionDetectionSpinner.getSelectedItemPosition());
		assertEquals(0, adv.environmentSpinner.getSelectedItemPosition());
		closeBoth(adv);

		ActivitySettingAdvanced again = openAdvanced("admin");
		assertEquals(2, again.motionDetectionSpinner.getSelectedItemPosition());
	}
}
