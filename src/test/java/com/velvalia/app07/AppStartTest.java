/*
 * Checks the cold start. The launcher intent names ActivitySplash and the splash shows a
 * ViewSplash. After four seconds of main-looper time the splash has started ActivityMain and is
 * finishing. The main screen, built from that intent with no stored cameras, shows the add-device
 * image.
 */
package com.velvalia.app07;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.velvalia.liveview.ViewSplash;
import com.velvalia.squla.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
	@Test
	public void launcherShowsSplashThenEmptyMainScreen()
	{
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		assertEquals(ActivitySplash.class.getName(), launcher.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(ActivitySplash.class, launcher).setup().get();
		assertTrue(splash.findViewById(android.R.attr.theme) instanceof ViewSplash);

		// idleFor moves the paused looper's clock forward, so the delayed start runs without
		// waiting four real seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// setup takes the activity through create, start and resume, so its views exist and are
		// attached before they are looked up.
		Activity main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
		assertNotNull(main.findViewById(R.id.layout_img_add_device));
		assertTrue(main.findViewById(R.id.img_add_device).isShown());
	}
}
