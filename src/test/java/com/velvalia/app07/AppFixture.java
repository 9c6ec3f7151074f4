package com.velvalia.app07;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import camerastandin.CameraStandIn;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared steps of the tests: a camera stand-in in this process, a stored camera, the app started from its
 * launcher, waiting while the main looper runs, and clearing the app's static state after a test.
 */
class AppFixture
{
	static final String ID = "TEST-123456-ABCDE";
	static final String PASSWORD = "123456";

	static CameraStandIn camera;

	/** Starts the stand-in on a free port and points the P2P replacement at it. */
	static CameraStandIn startCamera(String id, String viewPassword, String adminPassword, String model)
			throws Exception
	{
		camera = new CameraStandIn(id, viewPassword, adminPassword, model);
		// start(0) binds any free port and returns the port it bound, which becomes the
		// camera.address property.
		System.setProperty("camera.address", "127.0.0.1:" + camera.start(0));
		return camera;
	}

	static CameraStandIn startCamera() throws Exception
	{
		// WAPP-720P is the model that ConnectTest expects to read back.
		return startCamera(ID, PASSWORD, "admin", "WAPP-720P");
	}

	/** Stores a camera row as the add screen does (ID and password encoded). */
	static long storeCamera(String name, String id, String password)
	{
		ContentValues values = new ContentValues();
		values.put("cam_name", name);
		values.put("dev_id1", CameraDao.encode(id));
		values.put("view_pwd", CameraDao.encode(password));
		return CameraDao.insertRow(RuntimeEnvironment.getApplication(), "TabCameras", values);
	}

	/** The launcher's intent → the splash → after its delay the main screen. */
	static ActivityController<ActivityMain> launchMain()
	{
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		Activity splash = Robolectric.buildActivity(ActivitySplash.class, launcher).setup().get();
		// Four seconds of looper time pass the splash delay, so by then the splash has started the
		// main screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent next = shadowOf(splash).getNextStartedActivity();
		shadowOf(splash).getNextStartedActivityForResult(); // the same start, also listed there
		return Robolectric.buildActivity(ActivityMain.class, next).setup();
	}

	/** Runs the main looper (and lets the camera threads work) until the condition holds. */
	static void waitFor(String what, long ms, Callable<Boolean> done) throws Exception
	{
		// Each round checks the condition first, so a condition that already holds returns at
		// once. Otherwise it sleeps 20 ms of real time for the camera threads and then runs 20 ms
		// of the main looper so posted messages are handled. Running past the deadline fails the
		// test through assertTrue.
		long end = System.currentTimeMillis() + ms;
		while (!done.call())
		{
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Stops every listed camera and the stand-in, and clears the app's static state. */
	static void tearDown()
	{
		// Connections are stopped before the list is cleared, so no camera thread keeps running
		// into the next test.
		for (Object o : ActivityMain.cameraList)
		{
			((P2PDevice) o).stopConnection(true);
		}
		ActivityMain.cameraList.clear();
		ActivityMain.pinCode = "";
		ActivityMain.notifyMode = 0;
		if (camera != null)
		{
			camera.stop();
			camera = null;
		}
		System.clearProperty("camera.address");
	}
}
