/*
 * Exercises the live view and playback screen under Robolectric against CameraStandIn cameras.
 * launch() stores one camera, starts the main screen and waits for the row's status and the end of
 * its picture grab. clickRow() then builds ActivityLiveView from the intent the row click started
 * for a result. Tests drive buttons, the channel spinner and touch events, then wait on P2PDevice
 * fields (connectStatus, camIndex, avReceiveThread, audioPlayThread, lastPicture) and on
 * AppFixture.camera's counters. main, list and cam are set by launch() and must be in place before
 * clickRow(), while text, drawable and waitFrame are static so EventListTest uses them as well.
 */
package com.velvalia.app07;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import camerastandin.CameraStandIn;

import com.velvalia.squla.R;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Live view and playback: opened from the camera row as the app does, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest
{
	/**
	 * Controller of the launched main screen; clickRow() reads the intent it started from here.
	 */
	ActivityController<ActivityMain> main;
	ListView list;
	/**
	 * First entry of ActivityMain.cameraList, set by launch().
	 */
	P2PDevice cam;

	@After
	public void tearDown()
	{
		AppFixture.tearDown();
	}

	/** Main screen with one stored camera; waits until its row shows the given status. */
	void launch(String id, String pwd, final int status) throws Exception
	{
		AppFixture.storeCamera("Door", id, pwd);
		main = AppFixture.launchMain();
		list = (ListView) main.get().findViewById(R.id.lst_cams);
		cam = (P2PDevice) ActivityMain.cameraList.get(0);
		// Waits up to 20 s for both the given status and a laid-out row, since a test can wait on
		// a failing status such as 5004 as well as 5007.
		AppFixture.waitFor("status " + status, 20000, () -> cam.connectStatus == status && list.getChildCount() > 0);
		// Runs the posted row updates before the picture-grab wait.
		shadowOf(Looper.getMainLooper()).idle();
		// the row's one picture, taken after connecting, ends before the user opens the camera
		AppFixture.waitFor("row picture", 20000, () -> !cam.isRealPicking());
	}

	/** Clicks the camera row and opens the live view it starts (request 2). */
	ActivityLiveView clickRow()
	{
		list.getChildAt(0).findViewById(R.id.layout_cam1).performClick();
		// The main screen starts the live view for a result, so its intent is taken from the
		// for-result queue.
		Intent started = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(ActivityLiveView.class, started).setup().get();
	}

	ActivityLiveView openLive(String model) throws Exception
	{
		AppFixture.startCamera(AppFixture.ID, AppFixture.PASSWORD, "admin", model);
		launch(AppFixture.ID, AppFixture.PASSWORD, 5007);
		return clickRow();
	}

	static String text(TextView v)
	{
		return v.getText().toString();
	}

	/**
	 * Returns the resource id the view's background was created from, so button state can be
	 * checked by drawable id.
	 */
	static int drawable(View v)
	{
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static void waitFrame(final ActivityLiveView live) throws Exception
	{
		// Polls up to 20 s until the live view holds a decoded frame.
		AppFixture.waitFor("a frame", 20000, () -> live.liveView.getLastFrame() != null);
	}

	@Test
	public void liveVideoShowsFramesResolutionAndFps() throws Exception
	{
		final ActivityLiveView live = openLive("WAPP-720P");
		waitFrame(live);
		// The session text must read "P2P, N=<digits>, <fps>FPS". The fps needs two decimals and a
		// non-zero integer part, so a rate under 1 fails.
		AppFixture.waitFor("fps", 8000, () -> text(live.sessionInfoText).matches("P2P, N=\\d+, [1-9]\\d*\\.\\d\\dFPS"));
		assertEquals(live.getText(R.string.info_connected).toString(), text(live.statusText));
		// The resolution text is the last frame's width, "X", then its height.
		assertEquals(live.liveView.getLastFrame().getWidth() + "X" + live.liveView.getLastFrame().getHeight(),
				text(live.resolutionText));
	}

	@Test
	public void spinnerAndCameraPushSwitchChannel() throws Exception
	{
		// A DWS-4CH camera shows the channel spinner.
		final ActivityLiveView live = openLive("DWS-4CH");
		assertEquals(View.VISIBLE, live.camIndexSpinner.getVisibility());
		waitFrame(live);
		live.camIndexSpinner.setSelection(2);
		AppFixture.waitFor("channel 2", 5000, () -> cam.camIndex == 2);
		final long asked = System.currentTimeMillis();
		// Waits out a full second after the device switched so a late camera answer would have had
		// time to move the spinner back.
		AppFixture.waitFor("camera's answer", 2000, () -> System.currentTimeMillis() - asked > 1000);
		assertEquals(2, live.camIndexSpinner.getSelectedItemPosition());
		// A channel the camera pushes moves both the spinner and the device's camIndex.
		AppFixture.camera.pushChannel(0);
		AppFixture.waitFor("pushed channel", 5000, () -> live.camIndexSpinner.getSelectedItemPosition() == 0);
		assertEquals(0, cam.camIndex);
	}

	@Test
	public void soundButtonPlaysCameraSound() throws Exception
	{
		final ActivityLiveView live = openLive("WAPP-720P");
		final AtomicInteger written = new AtomicInteger();
		// Counts only buffers holding a non-zero byte, so silent buffers written before the
		// camera's sound arrives do not pass the wait.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			for (byte b : data)
				if (b != 0)
				{
					written.addAndGet(data.length);
					break;
				}
		});
		live.soundButton.performClick();
		assertEquals(R.drawable.btn_selor_sound_on, drawable(live.soundButton));
		AppFixture.waitFor("sound", 15000, () -> written.get() > 0);
		live.soundButton.performClick();
		assertEquals(R.drawable.btn_selor_sound_off, drawable(live.soundButton));
		// Turning sound off clears the device's audio play thread.
		assertNull(cam.audioPlayThread);
	}

	@Test
	public void manualRecordingShowsCameraState() throws Exception
	{
		final ActivityLiveView live = openLive("WAPP-720P");
		waitFrame(live);
		live.manualRecordButton.performClick();
		AppFixture.waitFor("recording mark", 10000, () -> live.remoteRecordingLayout.getVisibility() == View.VISIBLE);
		// Record stays disabled while the camera reports a recording.
		assertFalse(live.manualRecordButton.isEnabled());
		// the camera ends the recording after its recording time; then Record starts a second one
		AppFixture.waitFor("recording ended", 15000, () -> live.remoteRecordingLayout.getVisibility() != View.VISIBLE);
		assertTrue(live.manualRecordButton.isEnabled());
		live.manualRecordButton.performClick();
		AppFixture.waitFor("second recording", 10000, () -> live.remoteRecordingLayout.getVisibility() == View.VISIBLE);
		assertFalse(live.manualRecordButton.isEnabled());
	}

	@Test
	public void talkSendsMicrophoneSound() throws Exception
	{
		final ActivityLiveView live = openLive("WAPP-720P");
		assertEquals(View.VISIBLE, live.intercomButton.getVisibility());
		long t = SystemClock.uptimeMillis();
		// Talk follows touch: ACTION_DOWN starts sending and ACTION_UP stops it. The events share
		// one down time t, and their event times are offsets from t.
		live.intercomButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		AppFixture.waitFor("intercom sound", 10000, () -> AppFixture.camera.getIntercomBytes() >= 800);
		live.intercomButton.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 5, 5, 0));
		long got = AppFixture.camera.getIntercomBytes();
		Thread.sleep(500);
		// No bytes arrive in the half second after release.
		assertEquals(got, AppFixture.camera.getIntercomBytes());

		// the camera drops while the user talks and comes back: the talk ended with the session, a new press talks
		live.intercomButton.dispatchTouchEvent(MotionEvent.obtain(t, t + 4000, MotionEvent.ACTION_DOWN, 5, 5, 0));
		AppFixture.waitFor("intercom sound", 10000, () -> AppFixture.camera.getIntercomBytes() >= got + 800);
		// Reads the port from the camera.address property ("host:port") so a new camera can listen
		// where the device dials.
		int port = Integer.parseInt(System.getProperty("camera.address").split(":")[1]);
		AppFixture.camera.stop();
		AppFixture.waitFor("dropped", 10000, () -> !cam.isConnected());
		// The release comes while the session is down, after the talk has already ended with it.
		live.intercomButton.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, 5, 5, 0));
		// A new CameraStandIn replaces the stopped one, so its intercom count starts at 0.
		AppFixture.camera = new CameraStandIn(AppFixture.ID, AppFixture.PASSWORD, "admin", "WAPP-720P");
		AppFixture.camera.start(port);
		AppFixture.waitFor("reconnected", 20000, () -> cam.connectStatus == 5007);
		Thread.sleep(1000);
		// A second after reconnecting the new camera has got no sound, so the earlier talk did not
		// resume with the session.
		assertEquals(0, AppFixture.camera.getIntercomBytes());
		live.intercomButton.dispatchTouchEvent(MotionEvent.obtain(t, t + 9000, MotionEvent.ACTION_DOWN, 5, 5, 0));
		AppFixture.waitFor("intercom sound again", 10000, () -> AppFixture.camera.getIntercomBytes() >= 800);
	}

	@Test
	public void snapshotSavesLastFrame() throws Exception
	{
		final ActivityLiveView live = openLive("WAPP-720P");
		// Storage must be mounted for the snapshot to save under the external "snapshot" folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		waitFrame(live);
		live.snapshotButton.performClick();
		assertEquals(live.getText(R.string.tips_snapshot1).toString(), ShadowToast.getTextOfLatestToast());
		File[] saved = new File(Environment.getExternalStorageDirectory(), "snapshot").listFiles();
		assertEquals(1, saved.length);
		// The file name is eight digits, an underscore, six digits, an underscore, further digits
		// and ".jpg", and the file is not empty.
		assertTrue(saved[0].getName().matches("\\d{8}_\\d{6}_\\d+\\.jpg") && saved[0].length() > 0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		live.snapshotButton.performClick();
		// With storage unmounted the same button shows tips_save1 instead of saving.
		assertEquals(live.getText(R.string.tips_save1).toString(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void snapshotWithoutFrame() throws Exception
	{
		AppFixture.startCamera();
		launch(AppFixture.ID, AppFixture.PASSWORD, 5007);
		// The camera is stopped before the live view opens, so no frame ever arrives to save.
		AppFixture.camera.stop();
		AppFixture.waitFor("closed", 10000, () -> cam.connectStatus != 5007);
		ActivityLiveView live = clickRow();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		live.snapshotButton.performClick();
		assertEquals(live.getText(R.string.tips_snapshot0).toString(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backHandsLastFrameToRow() throws Exception
	{
		final ActivityLiveView live = openLive("WAPP-720P");
		waitFrame(live);
		// Keeps the old picture reference so the wait below can tell a new picture from it.
		final Object before = cam.lastPicture;
		live.findViewById(R.id.img_back).performClick();
		assertTrue(live.isFinishing());
		// Back finishes the screen and clears the device's av receive thread at once.
		assertNull(cam.avReceiveThread);
		// The row's background must become a BitmapDrawable holding the very Bitmap now stored as
		// lastPicture, compared by reference.
		AppFixture.waitFor("row thumbnail", 5000, () -> cam.lastPicture != null && cam.lastPicture != before
				&& list.getChildAt(0).findViewById(R.id.layout_cam1).getBackground() instanceof BitmapDrawable
				&& ((BitmapDrawable) list.getChildAt(0).findViewById(R.id.layout_cam1).getBackground()).getBitmap() == cam.lastPicture);
	}

	@Test
	public void lockScreenQuitsLiveView() throws Exception
	{
		final ActivityLiveView live = openLive("WAPP-720P");
		waitFrame(live);
		KeyguardManager km = (KeyguardManager) live.getSystemService(Context.KEYGUARD_SERVICE);
		// Putting the keyguard in restricted input mode makes the live view finish itself within 5
		// s and stop the stream.
		shadowOf(km).setinRestrictedInputMode(true);
		AppFixture.waitFor("quit", 5000, () -> live.isFinishing());
		assertNull(cam.avReceiveThread);
	}

	@Test
	public void eventNotificationOpensLiveViewThatSurvivesStop() throws Exception
	{
		AppFixture.startCamera();
		launch(AppFixture.ID, AppFixture.PASSWORD, 5007);
		// notifyMode is set before the event is pushed so that event posts notification id 1.
		ActivityMain.notifyMode = 1;
		AppFixture.camera.pushEvent(0, 1);
		final NotificationManager nm = (NotificationManager) main.get().getSystemService(Context.NOTIFICATION_SERVICE);
		AppFixture.waitFor("notification", 5000, () -> shadowOf(nm).getNotification(1) != null);
		// Builds the live view from the intent saved in the notification's PendingIntent, as a tap
		// on it would start.
		Intent it = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
		ActivityController<ActivityLiveView> c = Robolectric.buildActivity(ActivityLiveView.class, it).setup();
		waitFrame(c.get());
		c.pause().stop();
		// Pause and stop neither finish the screen nor stop the stream.
		assertFalse(c.get().isFinishing());
		assertNotNull(cam.avReceiveThread);
		// the system ends the screen left through Home: the stream ends with it
		c.destroy();
		assertNull(cam.avReceiveThread);
	}

	@Test
	public void failedCameraDisablesControls() throws Exception
	{
		AppFixture.startCamera();
		// A wrong password leaves the row at status 5004, and the live view opens in that state.
		launch(AppFixture.ID, "wrong", 5004);
		ActivityLiveView live = clickRow();
		for (View v : new View[] { live.snapshotButton, live.soundButton, live.manualRecordButton,
				live.intercomButton, live.camIndexSpinner })
			assertFalse(v.isEnabled());
		// The status line shows the same text the main screen gives for status 5004.
		assertEquals(ActivityMain.getConnectStateText(live, 5004), text(live.statusText));
	}

	@Test
	public void sessionClosedWhileViewing() throws Exception
	{
		final ActivityLiveView live = openLive("WAPP-720P");
		waitFrame(live);
		AppFixture.camera.stop();
		// Stopping the camera mid-view turns the status line to the session-closed text.
		AppFixture.waitFor("closed text", 10000,
				() -> text(live.statusText).equals(live.getText(R.string.info_session_closed).toString()));
	}
}
