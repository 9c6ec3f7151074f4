package com.velvalia.app07;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import camerastandin.CameraStandIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Connecting a camera through the P2P replacement to the camera stand-in (in this process, on a
 * free port given by camera.address): auth, device info and one picture; then wrong password,
 * unknown ID and no camera.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest
{
	static final String ID = "TEST-123456-ABCDE";

	CameraStandIn camera;
	int port;
	final List<P2PDevice> devices = new ArrayList<P2PDevice>();

	static class Recorder implements ImageCallback, DataCallback
	{
		final List<Integer> statuses = Collections.synchronizedList(new ArrayList<Integer>());
		final List<Integer> data = Collections.synchronizedList(new ArrayList<Integer>());
		volatile Bitmap picture;

		public void onFrameReady(int status, Object device, int a, int b)
		{
			statuses.add(status);
		}

		public void onBitmapReady(Bitmap bmp, Object device)
		{
			picture = bmp.copy(Bitmap.Config.RGB_565, false);
		}

		public void onProgress(int status, Object device, int a, int b)
		{
		}

		public void onDataReceived(int type, Object device, byte[] payload)
		{
			data.add(type);
		}
	}

	@Before
	public void startCamera() throws Exception
	{
		camera = new CameraStandIn(ID, "123456", "admin", "WAPP-720P");
		port = camera.start(0);
		System.setProperty("camera.address", "127.0.0.1:" + port);
		P2PDevice.initLibrary();
		P2PDevice.debugEnabled = true;
	}

	@After
	public void stopAll()
	{
		for (P2PDevice d : devices)
			d.stopConnection(true);
		camera.stop();
		System.clearProperty("camera.address");
		P2PDevice.debugEnabled = false;
	}

	P2PDevice connect(String id, String viewPassword, Recorder rec)
	{
		P2PDevice d = new P2PDevice();
		d.did = id;
		d.deviceUid = id;
		d.deviceName = viewPassword;
		d.addAVListener(rec);
		d.addDataListener(rec);
		devices.add(d);
		d.startConnect(0);
		return d;
	}

	static void waitFor(String what, long ms, Callable<Boolean> done) throws Exception
	{
		long end = System.currentTimeMillis() + ms;
		while (!done.call())
		{
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	@Test
	public void connectsAndFetchesOnePicture() throws Exception
	{
		final Recorder rec = new Recorder();
		final P2PDevice d = connect(ID, "123456", rec);
		waitFor("5007", 5000, () -> rec.statuses.contains(5007));
		assertEquals(Integer.valueOf(5001), rec.statuses.get(0));
		waitFor("device info", 5000, () -> rec.data.contains(6));
		assertEquals("WAPP-720P", d.deviceModel);
		assertEquals(3, d.getDeviceType());

		assertEquals(0, d.startGetOnePic());
		waitFor("a picture", 10000, () -> rec.picture != null);
		Bitmap bmp = rec.picture;
		assertEquals(320, bmp.getWidth());
		assertEquals(240, bmp.getHeight());
		assertNotEquals(bmp.getPixel(10, 10), bmp.getPixel(300, 120));
		d.stopGetOnePic();
	}

	@Test
	public void wrongPasswordReports5004() throws Exception
	{
		final Recorder rec = new Recorder();
		connect(ID, "654321", rec);
		waitFor("5004", 5000, () -> rec.statuses.contains(5004));
		assertTrue(!rec.statuses.contains(5007));
	}

	@Test
	public void unknownIdReports5003() throws Exception
	{
		final Recorder rec = new Recorder();
		connect("OTHR-000001-ZZZZZ", "123456", rec);
		waitFor("5003", 5000, () -> rec.statuses.contains(5003));
	}

	@Test
	public void noCameraReports5005() throws Exception
	{
		camera.stop();
		final Recorder rec = new Recorder();
		P2PDevice d = connect(ID, "123456", rec);
		waitFor("5005", 8000, () -> rec.statuses.contains(5005));
		assertNotNull(d);
	}
}
