/*
 * Shows a full-screen splash with the app's version name and posts SplashRunnable after a delay:
 * 3000 ms on the first launch in the process, and 500 ms with the splash view hidden on later
 * launches.
 */
package com.velvalia.app07;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.velvalia.liveview.ViewSplash;
import com.velvalia.squla.R;

public class ActivitySplash extends Activity {
	/**
	 * Static, so it keeps its value across instances until the process ends.
	 */
	private static boolean firstLaunch = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_splash);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		String appVersion = "";
		try {
			// Left empty if the package lookup fails.
			appVersion = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		ViewSplash splashView = (ViewSplash) findViewById(android.R.attr.theme);
		splashView.setVersion(appVersion);
		if (!firstLaunch) {
			splashView.setVisibility(View.INVISIBLE);
		}
		new Handler().postDelayed(new SplashRunnable(this), firstLaunch ? 3000
				: 500);
		firstLaunch = false;
	}
}
