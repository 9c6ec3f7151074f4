package com.velvalia.app07;

/**
 * 定时任务包装类。
 * <p>
 * 通过 Handler 每间隔一定时长调用一次 TickListener.onTick()。
 */
public class PeriodicTask implements Runnable {

	TickHandler handler;  // 消息处理器
	TickListener callback;  // 定时回调接口

	/**
	 * 构造方法。
	 *
	 * @param callback 定时回调接口
	 */
	public PeriodicTask(TickListener callback) {
		// The handler binds to the calling thread's Looper, so onTick runs there.
		this.handler = new TickHandler(this);
		this.intervalMs = 1000;
		this.scheduled = false;
		this.callback = callback;
	}

	/**
	 * 取消定时任务。
	 */
	public void cancel() {
		// Also stops the repeat when called from inside onTick, because run() posts again only
		// while scheduled.
		this.handler.removeCallbacks(this);
		this.scheduled = false;
	}

	int intervalMs;  // 定时器间隔毫秒数
	boolean scheduled;  // 是否已开启定时器

	/**
	 * 开启定时器，每隔一定时长执行一次 onTick；间隔为负数时使用 1000 毫秒。
	 */
	public void schedule(int millis) {
		// Repeated calls are ignored until cancel. A negative interval becomes 1000 ms, and zero
		// reposts at once.
		if (!scheduled) {
			scheduled = true;
			if (millis < 0) {
				this.intervalMs = 1000;
			} else {
				this.intervalMs = millis;
			}
			this.handler.post(this);
		}
	}

	/**
	 * 定时任务执行体，每间隔一定时长执行一次。
	 */
	@Override
	public void run() {
		callback.onTick();
		if (scheduled) {
			handler.postDelayed(this, intervalMs);
		}
	}
}
