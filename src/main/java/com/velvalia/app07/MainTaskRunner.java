package com.velvalia.app07;

/**
 * Runnable that calls initMainScreen on the activity when posted.
 */
class MainTaskRunner implements Runnable {
	final ActivityMain main;

	MainTaskRunner(ActivityMain main) {
		this.main = main;
	}

	@Override
	public void run() {
		main.initMainScreen();
	}
}
