/*
 * A Robolectric test class run by hand to start the app and print what its main screen shows. If
 * the start.camera property holds "name,id,password", it stores that camera before launch. It then
 * lets about five seconds pass, in real time and in looper time, and prints the visible view tree
 * with resource names and texts.
 */
package com.velvalia.app07;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not part of the test run): starts the app as a phone's launcher does, in
 * Robolectric, and prints what the screen shows. With -Dstart.camera=NAME,ID,PASSWORD it first stores that
 * camera, as the add screen does, so that it connects to the camera stand-in named by -Dcamera.address.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		String camera = System.getProperty("start.camera", "");
		if (camera.length() > 0)
		{
			// The value must have three comma-separated parts, or the index throws. A password
			// with a comma in it would be split.
			String[] parts = camera.split(",");
			AppFixture.storeCamera(parts[0], parts[1], parts[2]);
		}
		Activity main = AppFixture.launchMain().get();
		// Each round sleeps 250 ms of real time, so background threads can work, and advances the
		// looper clock by the same 250 ms. Twenty rounds give about five seconds.
		for (int i = 0; i < 20; i++)
		{
			Thread.sleep(250);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		}
		System.out.println("=== screen of " + main.getClass().getSimpleName() + " ===");
		print(main.getWindow().getDecorView(), "");
	}

	static void print(View view, String indent)
	{
		// An invisible or gone view hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		// App resource ids carry package byte 0x7f. Framework ids and NO_ID (-1 gives 0xff) get no
		// name.
		String id = (view.getId() >>> 24) == 0x7f ? idName(view) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// Views without an id or text are skipped, but their children are still printed, one level
		// deeper.
		if (id.length() > 0 || text.length() > 0)
		{
			System.out.println(indent + view.getClass().getSimpleName() + id + text
					+ (view.isEnabled() ? "" : " (disabled)"));
		}
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}

	static String idName(View view)
	{
		try
		{
			return " #" + view.getResources().getResourceEntryName(view.getId());
		}
		catch (Exception e)
		{
			// An id the resources cannot name gives an empty suffix instead of an exception.
			return "";
		}
	}
}
