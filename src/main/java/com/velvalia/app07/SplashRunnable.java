/*
 * Leaves the splash screen: it starts ActivityMain, finishes the splash activity, and applies a
 * fade in and fade out.
 */
package com.velvalia.app07;

import android.content.Intent;

import com.velvalia.squla.R;

class SplashRunnable implements Runnable {

	final ActivitySplash activity;

	SplashRunnable(ActivitySplash activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		Intent intent = new Intent(activity, com.velvalia.app07.ActivityMain.class);
		activity.startActivity(intent);
		activity.finish();
		// The animation override comes right after startActivity and finish so that it applies to
		// this transition.
		activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}
}
