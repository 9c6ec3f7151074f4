package com.velvalia.app07;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import camerastandin.CameraStandIn;

import com.velvalia.squla.R;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The stored cameras connect when the main screen opens, through the app's own rows (status text and
 * colour, model, thumbnail), the statuses of the failures, and the reconnect button.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest
{
	ActivityMain main;

	@After
	public void after()
	{
		AppFixture.tearDown();
	}

	/** The list row of the stored camera at this position. */
	View row(int position)
	{
		// Searches only the visible children. A row that has not been laid out gives null, which
		// waitForStatus treats as not yet.
		for (int i = 0; i < main.cameraListView.getChildCount(); i++)
		{
			View item = main.cameraListView.getChildAt(i);
			if (Integer.valueOf(position).equals(item.findViewById(R.id.layout_cam1).getTag()))
			{
				return item;
			}
		}
		return null;
	}

	TextView status(int position)
	{
		View item = row(position);
		return item == null ? null : (TextView) item.findViewById(R.id.cam_status1);
	}

	void waitForStatus(final int position, final int text) throws Exception
	{
		final String want = main.getString(text);
		// The row is looked up again on each poll; null means it is not shown yet.
		AppFixture.waitFor("row " + position + " \"" + want + "\"", 15000, () -> status(position) != null
				&& want.equals(status(position).getText().toString()));
	}

	@Test
	public void storedCameraConnectsReadsModelAndShowsItsPicture() throws Exception
	{
		AppFixture.startCamera();
		AppFixture.storeCamera("Door", AppFixture.ID, AppFixture.PASSWORD);
		main = AppFixture.launchMain().get();
		waitForStatus(0, R.string.info_connected);
		// Opaque green for connected; the failures use 0xFFFF0000 red and connecting uses
		// 0xFFFFFFFF white.
		assertEquals(0xFF00FF00, status(0).getCurrentTextColor());
		final P2PDevice first = (P2PDevice) ActivityMain.cameraList.get(0);
		AppFixture.waitFor("the model", 5000, () -> first.getDeviceType() == 3);
		assertEquals("WAPP-720P", first.deviceModel);

		// exit from the menu keeps the model read; on the next start the row's camera is known as type 3, so its
		// connect (5007) fetches one picture that becomes the row's thumbnail
		shadowOf(main).clickMenuItem(1);
		assertTrue(main.isFinishing());
		ActivityController<ActivityMain> again = AppFixture.launchMain();
		main = again.get();
		final P2PDevice camera = (P2PDevice) ActivityMain.cameraList.get(0);
		assertEquals(3, camera.getDeviceType());
		waitForStatus(0, R.string.info_connected);
		// The thumbnail must be the very Bitmap object held in lastPicture, not an equal copy.
		AppFixture.waitFor("the thumbnail", 15000, () -> camera.lastPicture != null
				&& row(0).findViewById(R.id.layout_cam1).getBackground() instanceof BitmapDrawable
				&& ((BitmapDrawable) row(0).findViewById(R.id.layout_cam1).getBackground()).getBitmap() == camera.lastPicture);
		Bitmap picture = camera.lastPicture;
		assertEquals(320, picture.getWidth());
		assertEquals(240, picture.getHeight());
		assertTrue(picture.getPixel(10, 10) != picture.getPixel(300, 120));

		// turning the phone builds the screen anew: the listed camera is stopped, the one loaded again connects
		main = again.recreate().get();
		// The old P2PDevice stays disconnected; the status check below concerns the row of the
		// newly loaded camera.
		assertFalse(camera.isConnected());
		waitForStatus(0, R.string.info_connected);
	}

	@Test
	public void wrongPasswordAndUnknownIdShowTheirTextInRed() throws Exception
	{
		AppFixture.startCamera();
		AppFixture.storeCamera("Wrong password", AppFixture.ID, "654321");
		AppFixture.storeCamera("Wrong ID", "OTHR-000001-ZZZZZ", AppFixture.PASSWORD);
		main = AppFixture.launchMain().get();

		waitForStatus(0, R.string.info_connect_wrong_pwd);
		waitForStatus(1, R.string.info_connect_wrong_did);
		assertEquals(0xFFFF0000, status(0).getCurrentTextColor());
		assertEquals(0xFFFF0000, status(1).getCurrentTextColor());
	}

	@Test
	public void noCameraFailsThenReconnectButtonConnects() throws Exception
	{
		int port;
		// Binding port 0 and closing the socket at once yields a port that nothing listens on, so
		// the first connect fails.
		try (ServerSocket free = new ServerSocket(0))
		{
			port = free.getLocalPort();
		}
		System.setProperty("camera.address", "127.0.0.1:" + port);
		AppFixture.storeCamera("Door", AppFixture.ID, AppFixture.PASSWORD);
		main = AppFixture.launchMain().get();
		waitForStatus(0, R.string.info_session_closed);
		assertEquals(0xFFFF0000, status(0).getCurrentTextColor());

		AppFixture.camera = new CameraStandIn(AppFixture.ID, AppFixture.PASSWORD, "admin", "WAPP-720P");
		AppFixture.camera.start(port);
		main.findViewById(R.id.img_reconn).performClick();
		// the connect thread's first report, handled alone: the row reads Connecting… in white
		long end = System.currentTimeMillis() + 5000;
		// Waits in real time until the connect thread has posted something to the main looper.
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end)
		{
			Thread.sleep(5);
		}
		// A single task runs instead of idling the looper, which would also handle the connected
		// report that follows.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(main.getString(R.string.info_connecting), status(0).getText().toString());
		assertEquals(0xFFFFFFFF, status(0).getCurrentTextColor());
		// waitFor's idling handles the remaining reports.
		waitForStatus(0, R.string.info_connected);
		assertEquals(0xFF00FF00, status(0).getCurrentTextColor());
	}
}
