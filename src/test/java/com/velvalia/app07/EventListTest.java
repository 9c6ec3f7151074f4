/*
 * Drives the event list screen under Robolectric against a CameraStandIn. open() pushes events,
 * stores and connects one camera, walks the main screen's edit mode to the row's event-list icon,
 * and builds the activity that click started. camera, device and list are set by open() and shared
 * by every later step. Each test then waits on the adapter's count together with the search
 * button, since the button coming back on is what marks a query as answered. row() and rowText()
 * force a layout so the ListView has children to read, and press() idles the main looper so dialog
 * listeners have run before the next assertion.
 */
package com.velvalia.app07;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import camerastandin.CameraStandIn;

import com.velvalia.squla.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A camera's event list: search, filter, camera choice, play back and delete, opened from the
 * main screen's edit mode against the camera stand-in (which keeps two events a day over the past month).
 */
@RunWith(RobolectricTestRunner.class)
public class EventListTest
{
	/**
	 * The CameraStandIn started by open(); tests read its stored event count from it and stop it
	 * to take the camera offline.
	 */
	CameraStandIn camera;
	/**
	 * First entry of ActivityMain.cameraList, the camera open() stored; the waits poll its
	 * connectStatus.
	 */
	P2PDevice device;
	ActivityEventList list;

	/**
	 * Runs after every test, passed or failed, so each test begins from AppFixture's cleared
	 * state.
	 */
	@After
	public void tearDown()
	{
		AppFixture.tearDown();
	}

	/**
	 * The camera records events of the given types on a channel (one a second, so each has its own time),
	 * then: main screen, connected, settings (edit mode), the row's event-list icon, the started screen.
	 */
	ActivityEventList open(String model, int channel, int... types) throws Exception
	{
		// The model string goes to the camera as given; every test passes WAPP-720P except the
		// spinner test, which uses DWH5-1080P.
		camera = AppFixture.startCamera(AppFixture.ID, AppFixture.PASSWORD, "admin", model);
		for (int i = 0; i < types.length; i++)
		{
			Thread.sleep(i > 0 ? 1000 : 0);
			camera.pushEvent(channel, types[i]);
		}
		// The camera is stored before the main screen launches so that screen's list has a row for
		// it.
		AppFixture.storeCamera("Garden", AppFixture.ID, AppFixture.PASSWORD);
		ActivityMain main = AppFixture.launchMain().get();
		device = (P2PDevice) ActivityMain.cameraList.get(0);
		// Waits up to 10 s for connectStatus 5007 and a positive getDeviceType() before edit mode
		// is entered and the row icon is looked up.
		AppFixture.waitFor("connected", 10000, () -> device.connectStatus == 5007 && device.getDeviceType() > 0);
		// Clicking settings puts the main screen in edit mode, which is when the row's
		// img_eventlist icon shows (see MainScreenTest).
		main.findViewById(R.id.img_setting).performClick();
		View icon = row(main.findViewById(R.id.lst_cams), 0).findViewById(R.id.img_eventlist);
		assertTrue(icon.isShown());
		icon.performClick();
		// The click only records the intent, and the screen is built from it by hand. create()
		// alone is run first so the search button can be checked while the first query is still
		// outstanding.
		Intent it = shadowOf(main).getNextStartedActivity();
		ActivityController<ActivityEventList> c = Robolectric.buildActivity(ActivityEventList.class, it).create();
		list = c.get();
		assertFalse("search is off while the first query is out", list.searchButton.isEnabled());
		// The rest of the lifecycle follows only after that check, so the check sees the state set
		// during create().
		c.start().postCreate(null).resume().visible();
		return list;
	}

	/**
	 * A ListView creates no children until it has been measured and laid out, so this forces an
	 * exact 480×4000 pass first. getChildAt returns null for a position that was not laid out.
	 */
	static View row(ListView lv, int i)
	{
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		return lv.getChildAt(i);
	}

	String rowText(int i, int id)
	{
		// Reads a TextView of row i by its id, after row() has laid out the list.
		return ((TextView) row(list.eventListView, i).findViewById(id)).getText().toString();
	}

	void click(int id)
	{
		list.findViewById(id).performClick();
	}

	/** Presses a dialog button; its listener runs from the main looper, as on a phone. */
	static void press(int which)
	{
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
		// Idling runs the work the click posted to the main looper, so its effect is visible to
		// the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void waitForRows(int n) throws Exception
	{
		// The count alone could match too early. For example, waitForRows(0) would pass at once
		// before any answer, so the search button must also be enabled again.
		AppFixture.waitFor(n + " rows", 8000, () -> list.searchButton.isEnabled() && list.adapter.getCount() == n);
	}

	@Test
	public void opensWithTheLastHourOfEvents() throws Exception
	{
		open("WAPP-720P", 0, 2, 3);
		waitForRows(2);
		// The one-hour window shows no footer view under the rows.
		assertEquals(0, list.eventListView.getFooterViewsCount());
		assertEquals(ActivityMain.getEventTypeText(list, 2), rowText(0, R.id.event));
		assertEquals(ActivityEventList.formatTime(list.eventList.get(0).time), rowText(0, R.id.time));
		assertEquals(ActivityMain.getEventTypeText(list, 3), rowText(1, R.id.event));
		long t = list.eventList.get(1).time;
		// The event's time is a whole second and lies within a minute of the test clock.
		assertTrue(t % 1000 == 0 && Math.abs(System.currentTimeMillis() - t) < 60000);
		// Only the first 13 characters of formatHoursAgo(0) are compared after the "~", so the
		// label is not held to that string's tail.
		assertTrue(((TextView) list.findViewById(R.id.txt_filter)).getText().toString().contains("~" + ActivityEventList.formatHoursAgo(0).substring(0, 13)));
	}

	@Test
	public void filterOffersSixWindowsAndQueriesTheChosenOne() throws Exception
	{
		open("WAPP-720P", 0, 4);
		waitForRows(1);
		TextView label = list.findViewById(R.id.txt_filter);
		String before = label.getText().toString();

		click(R.id.search_btn);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The filter dialog offers six windows, and the tests pick item 5.
		assertEquals(6, dialog.getListView().getAdapter().getCount());
		shadowOf(dialog).clickOnItem(5);
		// Tapping item 5 and then No leaves offsetIndex at 0, keeps the label unchanged and sends
		// no query, so search stays enabled.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, list.offsetIndex);
		assertEquals(before, label.getText().toString());
		assertTrue(list.searchButton.isEnabled());

		click(R.id.search_btn);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(5);
		press(DialogInterface.BUTTON_POSITIVE);
		// After Yes the label starts with formatHoursAgo(-720), which is 720 hours, or 30 days,
		// back.
		assertTrue(label.getText().toString().startsWith(ActivityEventList.formatHoursAgo(-720).substring(0, 10)));
		// At two events a day, 30 days hold about 60 stored events, and the pushed one adds
		// another. The bounds 59 and 61 leave room on either side.
		AppFixture.waitFor("a month of events", 8000, () -> list.adapter.getCount() >= 59);
		assertTrue(list.adapter.getCount() <= 61);

		// a tap then No, then Yes with nothing tapped: the window shown checked (the month) stays
		click(R.id.search_btn);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		press(DialogInterface.BUTTON_NEGATIVE);
		click(R.id.search_btn);
		press(DialogInterface.BUTTON_POSITIVE);
		// offsetIndex is still 5, the month chosen earlier, because neither the tap followed by No
		// nor the bare Yes changed it.
		assertEquals(5, list.offsetIndex);
		assertTrue(label.getText().toString().startsWith(ActivityEventList.formatHoursAgo(-720).substring(0, 10)));
		AppFixture.waitFor("the month again", 8000, () -> list.searchButton.isEnabled() && list.adapter.getCount() >= 59);
	}

	@Test
	public void cameraSpinnerQueriesTheChosenCamera() throws Exception
	{
		// The event goes to channel 1, while the first query reads the default camera. That query
		// finds nothing in the last hour, so zero rows come back and the no-event toast shows.
		open("DWH5-1080P", 1, 5);
		waitForRows(0);
		assertEquals(ShadowToast.getTextOfLatestToast(), list.getText(R.string.toast_search_no_event));
		Spinner spinner = list.findViewById(R.id.spinner_cam_index);
		assertTrue(spinner.isShown());
		// laid out by its window, as on a screen: its first selection only arms it
		AppFixture.waitFor("spinner armed", 3000, () -> list.spinnerArmed);
		// Choosing position 1 sets cameraIndex to 1 and queries again, and this time the pushed
		// event is found.
		spinner.setSelection(1);
		waitForRows(1);
		assertEquals(1, list.cameraIndex);
		// The row's time text names the camera one-based, so cameraIndex 1 shows as "camera 2, ".
		assertTrue(rowText(0, R.id.time).startsWith("camera 2, "));
	}

	@Test
	public void tappingAnEventPlaysItBack() throws Exception
	{
		open("WAPP-720P", 0, 1);
		waitForRows(1);
		// Lays out the list so child 0 exists for performItemClick.
		row(list.eventListView, 0);
		list.eventListView.performItemClick(list.eventListView.getChildAt(0), 0, 0);
		Intent it = shadowOf(list).getNextStartedActivity();
		assertEquals(ActivityLiveView.class.getName(), it.getComponent().getClassName());
		// The lookup default is 1, so a missing LiveViewType extra would fail this check of 2.
		assertEquals(2, it.getIntExtra("LiveViewType", 1));
		assertEquals(0, it.getIntExtra("index", -1));
		long time = list.eventList.get(0).time;
		assertEquals(time, it.getLongExtra("PlaybackTime", 0));

		// the clip plays: clock, pause and resume as the camera answers, then the play end
		AppFixture.waitFor("row picture", 10000, () -> !device.isRealPicking());
		// The live view is built only after the row's picture grab has ended.
		final ActivityLiveView live = Robolectric.buildActivity(ActivityLiveView.class, it).setup().get();
		assertTrue(LiveViewTest.text((TextView) live.findViewById(R.id.liveview_title))
				.contains(live.getText(R.string.liveview_type_playback)));
		final String playing = live.getText(R.string.playback_playing) + ", ";
		LiveViewTest.waitFrame(live);
		final long shown = live.playbackTime;
		// The first time shown is at or after the event's time, and the clock then advances by
		// exactly 1000 ms.
		assertTrue(shown >= time);
		AppFixture.waitFor("clock", 3000, () -> live.playbackTime == shown + 1000);
		assertEquals(playing + ActivityEventList.formatTime(live.playbackTime), LiveViewTest.text(live.statusText));
		// During playback the snapshot button pauses the clip, and its background switches to the
		// play icon.
		live.snapshotButton.performClick();
		assertEquals(R.drawable.btn_selor_playback_play, LiveViewTest.drawable(live.snapshotButton));
		final String paused = live.getText(R.string.playback_paused).toString();
		AppFixture.waitFor("paused", 3000, () -> LiveViewTest.text(live.statusText).startsWith(paused));
		live.snapshotButton.performClick();
		assertEquals(R.drawable.btn_selor_playback_pause, LiveViewTest.drawable(live.snapshotButton));
		AppFixture.waitFor("resumed", 3000, () -> LiveViewTest.text(live.statusText).startsWith(playing));
		final String end = live.getText(R.string.playback_play_end).toString();
		// Allows 15 s for the clip to reach its end, which also raises the end text as a toast.
		AppFixture.waitFor("play end", 15000, () -> LiveViewTest.text(live.statusText).startsWith(end));
		assertEquals(end, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deletesCheckedEventsOneByOneThenTheWindow() throws Exception
	{
		open("WAPP-720P", 0, 1, 2, 3);
		waitForRows(3);
		// The camera's count also includes its month of stored events, so the test checks only how
		// the count changes.
		int stored = camera.getEventCount();

		click(R.id.del_recfile_btn);
		// In delete mode the confirm and select-all buttons and the row checkboxes show, while
		// search is hidden.
		assertTrue(list.findViewById(R.id.del_confirm_btn).isShown());
		assertTrue(list.findViewById(R.id.del_selall_btn).isShown());
		assertFalse(list.searchButton.isShown());
		assertTrue(row(list.eventListView, 0).findViewById(R.id.check_del).isShown());
		click(R.id.del_confirm_btn);
		// Confirming with nothing checked only shows a toast and opens no dialog.
		assertEquals(list.getText(R.string.tips_sel_events), ShadowToast.getTextOfLatestToast());

		click(R.id.del_selall_btn);
		// Select-all checks every row, and unchecking row 0 (type 1) leaves types 2 and 3 checked.
		row(list.eventListView, 0).findViewById(R.id.check_del).performClick();
		assertFalse("unchecking a row ends select-all", list.allSelected);
		click(R.id.del_confirm_btn);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getText(R.string.tips_del_events), shadowOf(ask).getMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		// Yes leaves delete mode at once, and the rows go as the camera answers each removal.
		assertFalse(list.findViewById(R.id.del_confirm_btn).isShown());
		AppFixture.waitFor("two removals answered", 8000, () -> list.adapter.getCount() == 1);
		// Two removals leave the camera with two fewer events, and the remaining row is the type-1
		// event.
		assertEquals(stored - 2, camera.getEventCount());
		assertEquals(1, list.eventList.get(0).eventType);

		click(R.id.del_recfile_btn);
		click(R.id.del_selall_btn);
		assertTrue(list.eventList.get(0).checked);
		click(R.id.del_confirm_btn);
		press(DialogInterface.BUTTON_POSITIVE);
		// With select-all the list empties at once, and the camera's count later reaches the
		// stored count minus 3.
		assertEquals(0, list.adapter.getCount());
		AppFixture.waitFor("the window removed", 8000, () -> camera.getEventCount() == stored - 3);
	}

	@Test
	public void noAndCancelLeaveEditModeWithoutRemoving() throws Exception
	{
		open("WAPP-720P", 0, 1);
		waitForRows(1);
		click(R.id.del_recfile_btn);
		row(list.eventListView, 0).findViewById(R.id.check_del).performClick();
		click(R.id.del_confirm_btn);
		// No leaves edit mode, brings search back and unchecks the row.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(list.searchButton.isShown());
		assertFalse(list.eventList.get(0).checked);

		click(R.id.del_recfile_btn);
		click(R.id.del_cancel_btn);
		assertTrue(list.findViewById(R.id.del_recfile_btn).isShown());
		assertFalse(list.findViewById(R.id.del_cancel_btn).isShown());
		// The half-second pause gives any removal that was sent time to arrive before the counts
		// are checked.
		Thread.sleep(500);
		assertEquals(1, list.adapter.getCount());
		// The camera still holds all 61 events, so neither No nor Cancel removed anything.
		assertEquals(61, camera.getEventCount());
	}

	@Test
	public void offlineCameraShowsTheOfflineToast() throws Exception
	{
		open("WAPP-720P", 0, 1);
		waitForRows(1);
		camera.stop();
		// Stopping the camera moves connectStatus away from 5007 within 10 s.
		AppFixture.waitFor("offline", 10000, () -> device.connectStatus != 5007);
		click(R.id.search_btn);
		press(DialogInterface.BUTTON_POSITIVE);
		AppFixture.waitFor("the offline toast", 3000,
				() -> list.getText(R.string.toast_sys_offline).equals(ShadowToast.getTextOfLatestToast()));
		// A query on the offline camera shows the offline toast, leaves no rows and enables search
		// again.
		assertEquals(0, list.adapter.getCount());
		assertTrue(list.searchButton.isEnabled());
	}
}
