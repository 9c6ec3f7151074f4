/*
 * Runs the main screen's flows, each from a fresh launch. These cover adding a camera through
 * ActivitySetting's search and save, the checks on save input, edit mode, editing flags, deleting,
 * event notifications, and leaving the app. Screens started for a result are built by hand with
 * Robolectric, and their results are handed back through returnResult(). The main looper is
 * advanced by fixed spans after each step so posted UI work lands before assertions. stored()
 * reads the saved camera back through CameraDao by column index, so the tests also check what was
 * persisted.
 */
package com.velvalia.app07;

import static com.velvalia.app07.AppFixture.ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvalia.squla.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the main screen does, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest
{
	@After
	public void tearDown()
	{
		AppFixture.tearDown();
	}

	static void idle(long ms)
	{
		// Advances the main looper's clock by ms and runs whatever falls due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static String text(int id)
	{
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static String alertMessage()
	{
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void confirmLatest()
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles 100 ms so the dialog button's posted work has run.
		idle(100);
	}

	static View row(ActivityMain main)
	{
		ListView list = main.findViewById(R.id.lst_cams);
		// Idles first so pending adapter updates reach the list. The row is null when the list is
		// empty.
		idle(50);
		return list.getChildAt(0);
	}

	static String rowStatus(ActivityMain main)
	{
		View r = row(main);
		// Gives "" when there is no row yet, so waits on the status keep polling instead of
		// failing.
		return r == null ? "" : ((TextView) r.findViewById(R.id.cam_status1)).getText().toString();
	}

	static ActivityMain launchConnected() throws Exception
	{
		final ActivityMain main = AppFixture.launchMain().get();
		// Waits for the row's status to read info_connected and then for the device to report a
		// non-empty model.
		AppFixture.waitFor("Connected", 15000, () -> text(R.string.info_connected).equals(rowStatus(main)));
		AppFixture.waitFor("device info", 5000, () -> ((P2PDevice) ActivityMain.cameraList.get(0)).deviceModel.length() > 0);
		idle(100);
		return main;
	}

	/** Hands the finished screen's result back to the main screen as Android would. */
	static void returnResult(ActivityMain main, ShadowActivity.IntentForResult req, Activity done)
	{
		// A result exists only once the screen has finished, so this is checked before the result
		// is delivered.
		assertTrue(done.isFinishing());
		shadowOf(main).receiveResult(req.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		idle(100);
	}

	/** A column of the first TabCameras row as the app's DAO reads it; null when there is none. */
	static String stored(Context ctx, int column)
	{
		CameraDao db = new CameraDao(ctx);
		Cursor c = db.queryCameras();
		// Reads only the first row and gives null when the table is empty. The cursor and DAO are
		// closed before returning.
		String value = c.moveToNext() ? c.getString(column) : null;
		c.close();
		db.close();
		return value;
	}

	@Test
	public void addCameraFromEmptyScreenSearchesSavesAndConnects() throws Exception
	{
		AppFixture.startCamera();
		final ActivityMain main = AppFixture.launchMain().get();
		main.findViewById(R.id.img_add_device).performClick();
		ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ActivitySetting.class.getName(), req.intent.getComponent().getClassName());
		// Adding a camera starts ActivitySetting with request code 0, and editing uses code 1.
		assertEquals(0, req.requestCode);
		ActivitySetting set = Robolectric.buildActivity(ActivitySetting.class, req.intent).setup().get();
		((EditText) set.findViewById(R.id.cam_name)).setText("Door");

		set.findViewById(R.id.btn_search).performClick();
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		ListView results = search.findViewById(R.id.lstSearchResult);
		assertEquals(1, results.getAdapter().getCount());
		search.findViewById(R.id.btn_again).performClick();
		// Searching again still lists one camera rather than two.
		assertEquals(1, results.getAdapter().getCount());
		// Choosing position 0 closes the search dialog and copies the found ID into the ID field.
		results.performItemClick(null, 0, 0);
		assertFalse(search.isShowing());
		assertEquals(ID, ((EditText) set.findViewById(R.id.dev_id1)).getText().toString());

		((EditText) set.findViewById(R.id.view_pwd)).setText("123456");
		set.findViewById(R.id.btn_save).performClick();
		confirmLatest();
		returnResult(main, req, set);
		// Once the result is back, the main screen warns that the password equals the default.
		assertEquals(text(R.string.tips_equal_default_pwd), alertMessage());

		assertEquals("Door", stored(main, 1));
		// The name is stored in column 1, and the ID and password in columns 2 and 5 encoded by
		// CameraDao.encode.
		assertEquals(CameraDao.encode(ID), stored(main, 2));
		assertEquals(CameraDao.encode("123456"), stored(main, 5));
		assertEquals("Door", ((TextView) row(main).findViewById(R.id.cam_name1)).getText().toString());
		AppFixture.waitFor("Connected", 15000, () -> text(R.string.info_connected).equals(rowStatus(main)));
	}

	@Test
	public void saveChecksNameAndIdFromListScreen() throws Exception
	{
		AppFixture.startCamera();
		AppFixture.storeCamera("Door", ID, "123456");
		ActivityMain main = AppFixture.launchMain().get();
		main.findViewById(R.id.img_add_device).performClick();
		Intent it = shadowOf(main).getNextStartedActivityForResult().intent;
		ActivitySetting set = Robolectric.buildActivity(ActivitySetting.class, it).setup().get();
		EditText name = set.findViewById(R.id.cam_name);
		EditText id = set.findViewById(R.id.dev_id1);
		View save = set.findViewById(R.id.btn_save);

		// Save checks run in a fixed order (name, empty ID, length, format, duplicate), and each
		// press shows only the first failing check's alert.
		save.performClick();
		assertEquals(text(R.string.tips_input_camname), alertMessage());
		name.setText("Gate");
		save.performClick();
		assertEquals(text(R.string.tips_input_devid), alertMessage());
		id.setText("ABCD-12345");
		save.performClick();
		assertEquals(text(R.string.tips_did_15_char), alertMessage());
		id.setText("ABCD-12345-ABCDEF");
		save.performClick();
		assertEquals(text(R.string.tips_invalid_did), alertMessage());
		id.setText("test123456abcde");
		save.performClick();
		assertEquals(text(R.string.tips_same_did), alertMessage());
		// After every failed check the screen stays open and no camera is added.
		assertFalse(set.isFinishing());
		assertEquals(1, ActivityMain.cameraList.size());
	}

	@Test
	public void editModeShowsRowIconsAndTogglesBack() throws Exception
	{
		AppFixture.startCamera();
		AppFixture.storeCamera("Door", ID, "123456");
		ActivityMain main = launchConnected();
		View settings = main.findViewById(R.id.img_setting);
		assertEquals(View.GONE, row(main).findViewById(R.id.img_edit1).getVisibility());

		// checkedPerformClick clicks settings only if the view can take the click, and it toggles
		// edit mode.
		shadowOf(settings).checkedPerformClick();
		View r = row(main);
		assertTrue(r.findViewById(R.id.img_edit1).isShown());
		assertTrue(r.findViewById(R.id.img_del1).isShown());
		assertTrue(r.findViewById(R.id.img_eventlist).isShown());
		// While edit mode is on, add and reconnect are disabled.
		assertFalse(main.findViewById(R.id.img_add_device).isEnabled());
		assertFalse(main.findViewById(R.id.img_reconn).isEnabled());

		shadowOf(settings).checkedPerformClick();
		assertEquals(View.GONE, row(main).findViewById(R.id.img_edit1).getVisibility());
		assertTrue(main.findViewById(R.id.img_add_device).isEnabled());
		assertTrue(main.findViewById(R.id.img_reconn).isEnabled());
	}

	static ActivitySetting openEdit(ActivityMain main, ShadowActivity.IntentForResult[] req) throws Exception
	{
		row(main).findViewById(R.id.img_edit1).performClick();
		// The edit icon starts ActivitySetting with request code 1, and req[0] hands that request
		// back so the caller can return the result later.
		req[0] = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1, req[0].requestCode);
		return Robolectric.buildActivity(ActivitySetting.class, req[0].intent).setup().get();
	}

	@Test
	public void editCameraShowsAndSendsFlagsThenReconnects() throws Exception
	{
		AppFixture.startCamera();
		AppFixture.storeCamera("Door", ID, "123456");
		final ActivityMain main = launchConnected();
		main.findViewById(R.id.img_setting).performClick();
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		ActivitySetting set = openEdit(main, req);
		assertEquals("Door", ((EditText) set.findViewById(R.id.cam_name)).getText().toString());
		assertEquals(ID, ((EditText) set.findViewById(R.id.dev_id1)).getText().toString());
		assertEquals("123456", ((EditText) set.findViewById(R.id.view_pwd)).getText().toString());
		CheckBox email = set.findViewById(R.id.check_email);
		final CheckBox event = set.findViewById(R.id.check_event_notify);
		assertTrue(email.isShown());
		assertTrue(event.isShown());
		// The event-notify box turns on only after the camera's answer arrives, so the test waits
		// for it.
		AppFixture.waitFor("camera flags (18)", 10000, () -> event.isChecked());
		assertFalse(email.isChecked());

		((EditText) set.findViewById(R.id.cam_name)).setText("Gate");
		email.setChecked(true);
		event.setChecked(false);
		set.findViewById(R.id.btn_save).performClick();
		confirmLatest();
		returnResult(main, req[0], set);
		assertEquals("Gate", stored(main, 1));
		assertEquals("Gate", ((TextView) row(main).findViewById(R.id.cam_name1)).getText().toString());
		// the old session's last messages may still drop the new one: connected for a whole second
		final long[] since = { 0 };
		// since[0] keeps the first time both conditions held, and any failed poll resets it to 0.
		// For example, if both hold from t, the wait passes at the first poll after t+1000.
		AppFixture.waitFor("reconnected", 20000, () -> {
			boolean on = ((P2PDevice) ActivityMain.cameraList.get(0)).connectStatus == 5007
					&& text(R.string.info_connected).equals(rowStatus(main));
			since[0] = on ? (since[0] == 0 ? System.currentTimeMillis() : since[0]) : 0;
			return on && System.currentTimeMillis() - since[0] > 1000;
		});

		final ActivitySetting again = openEdit(main, req);
		// Reopening the edit screen shows the flags read back from the camera: email on and event
		// off.
		AppFixture.waitFor("new flags (18)", 10000, () -> again.emailCheck.isChecked());
		assertFalse(again.eventNotifyCheck.isChecked());
	}

	@Test
	public void deleteLastCameraStopsItAndShowsEmptyScreen() throws Exception
	{
		AppFixture.startCamera();
		AppFixture.storeCamera("Door", ID, "123456");
		ActivityMain main = launchConnected();
		P2PDevice dev = (P2PDevice) ActivityMain.cameraList.get(0);
		ActivityPasscodeLock.savePinCode(main, true, "1234");
		main.findViewById(R.id.img_setting).performClick();
		row(main).findViewById(R.id.img_del1).performClick();
		// The delete confirmation names the camera in quotes.
		assertTrue(alertMessage().contains("'Door'"));
		confirmLatest();

		// Confirming removes the camera from the list, disconnects it and leaves no stored row.
		assertEquals(0, ActivityMain.cameraList.size());
		assertFalse(dev.isConnected());
		assertEquals(null, stored(main, 0));
		assertEquals("01234", ActivityMain.pinCode);
		// With no cameras left, settings is hidden, and after half a second the add-device layout
		// shows.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.img_setting).getVisibility());
		idle(500);
		assertTrue(main.findViewById(R.id.layout_img_add_device).isShown());
	}

	@Test
	public void pushedEventPostsNotificationOpeningLiveView() throws Exception
	{
		AppFixture.startCamera();
		AppFixture.storeCamera("Door", ID, "123456");
		ContentValues values = new ContentValues();
		values.put("pin_code", "");
		values.put("reserv1", "1");
		// A TabPara row with reserv1 "1" is written before launch so the main screen reads it as
		// it starts.
		CameraDao.insertRow(RuntimeEnvironment.getApplication(), "TabPara", values);
		ActivityMain main = launchConnected();
		final NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 0 carries the app version text.
		Notification status = shadowOf(nm).getNotification(0);
		assertEquals("Current Ver:" + ActivityMain.appVersion,
				status.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		AppFixture.camera.pushEvent(0, 1);
		AppFixture.waitFor("event notification", 10000, () -> shadowOf(nm).getNotification(1) != null);
		Notification event = shadowOf(nm).getNotification(1);
		// A type-1 event on channel 0 posts notification 1, whose title ends with the
		// motion-detection text and whose text names the camera.
		assertTrue(event.extras.getCharSequence(Notification.EXTRA_TITLE).toString()
				.endsWith(text(R.string.evttype_motion_detection)));
		assertTrue(event.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Door"));
		Intent open = shadowOf(event.contentIntent).getSavedIntent();
		assertEquals(ActivityLiveView.class.getName(), open.getComponent().getClassName());
		assertEquals(0, open.getIntExtra("index", -1));
		ActivityLiveView live = Robolectric.buildActivity(ActivityLiveView.class, open).setup().get();
		// The live view opened from the notification uses the same device object as the main
		// screen's list.
		assertTrue(live.camera == ActivityMain.cameraList.get(0));
		live.finish();
	}

	@Test
	public void backAndExitLeaveTheApp() throws Exception
	{
		ActivityMain empty = AppFixture.launchMain().get();
		// Back on the empty screen finishes it.
		empty.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(empty.isFinishing());

		AppFixture.startCamera();
		AppFixture.storeCamera("Door", ID, "123456");
		ActivityMain main = launchConnected();
		P2PDevice dev = (P2PDevice) ActivityMain.cameraList.get(0);
		// With a camera stored, Back keeps the screen open and the camera connected.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		assertTrue(dev.isConnected());

		RoboMenu menu = new RoboMenu(main);
		main.onPrepareOptionsMenu(menu);
		assertEquals(text(R.string.opt_menuItem_exit), menu.findItem(1).getTitle().toString());
		// Exit (menu item 1) finishes the screen and disconnects the camera, and column 7 of the
		// stored row then holds the model "WAPP-720P".
		main.onOptionsItemSelected(menu.findItem(1));
		assertTrue(main.isFinishing());
		assertFalse(dev.isConnected());
		assertEquals("WAPP-720P", stored(main, 7));
	}
}
