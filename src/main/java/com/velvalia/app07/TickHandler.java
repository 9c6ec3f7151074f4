/*
 * Holds its owning PeriodicTask; PeriodicTask posts itself through this handler.
 */
package com.velvalia.app07;

import android.os.Handler;

/**
 * PeriodicTask 使用的 Handler。
 */
class TickHandler extends Handler {
	final PeriodicTask owner;

	TickHandler(PeriodicTask owner) {
		this.owner = owner;
	}
}
