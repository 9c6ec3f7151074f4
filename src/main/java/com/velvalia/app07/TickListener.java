/*
 * PeriodicTask.run calls this once per tick, before it posts the next tick.
 */
package com.velvalia.app07;

/**
 * 定时回调接口。
 */
interface TickListener {
	void onTick();
}
