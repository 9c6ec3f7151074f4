/*
 * Implements com.a.a.g with an a() that does nothing.
 */
package com.velvalia.app07;

class MainCallback implements com.a.a.g {

	final ActivityMain main;

	MainCallback(ActivityMain activity) {
		this.main = activity;
	}

	@Override
	public void a() {

	}
}
