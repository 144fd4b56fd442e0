/*
 * Watches one worker thread. It records any throwable that escapes the thread, and reports a
 * timeout when more than timeoutMillis of uptime has passed since lastActiveTime. A timeout of
 * zero or less turns the check off.
 */
package unnamed;

import android.os.SystemClock;

public final class ThreadWatchdog implements Thread.UncaughtExceptionHandler {
	public Thread thread;
	public WorkerType workerType;
	private long timeoutMillis;
	private long lastActiveTime;
	public Throwable uncaughtThrowable = null;

	public ThreadWatchdog(Thread thread, WorkerType workerType,
			long defaultTimeout) {
		this.workerType = workerType;
		this.thread = thread;
		// Replaces any uncaught-exception handler already on the thread.
		this.thread.setUncaughtExceptionHandler(this);
		this.timeoutMillis = defaultTimeout;
		this.lastActiveTime = SystemClock.uptimeMillis();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		this.uncaughtThrowable = ex;
	}

	public boolean isTimedOut() {
		boolean result = false;
		synchronized (this) {
			if (timeoutMillis > 0) {
				long now = SystemClock.uptimeMillis();
				if (now < lastActiveTime) {
					// Time has moved backwards. Assume the time between
					// activities is very short.
					lastActiveTime = 0;
				} else if (now - lastActiveTime > timeoutMillis) {
					result = true;
				}
			}
		}

		return result;
	}
}
