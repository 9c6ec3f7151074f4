package com.velvalia.app07;

import android.view.View;

/**
 * Forwards the refresh button click to connectAllCameras.
 */
class MainRefreshClickListener implements View.OnClickListener {
	final ActivityMain main;

	MainRefreshClickListener(ActivityMain main) {
		this.main = main;
	}

	@Override
	public void onClick(View v) {
		main.connectAllCameras();
	}
}
