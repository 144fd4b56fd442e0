/*
 * Runs the periodic scan of WatchDog.threads until its running flag is cleared, reading the flag
 * under its own monitor. Every ten seconds it reports a timeout when the registry has no
 * listeners. It then removes terminated, timed-out and failed entries, passing failed ones to
 * WatchDog.checkThread.
 */
package unnamed;

import com.cmcc.aoe.util.Log;

//线程监听管理线程
final class WatchDogThread extends Thread {
	boolean running = true;

	@Override
	public final void run() {
		boolean running;
		synchronized (this) {
			running = this.running;
		}

		while (running) {
			// Partitioned sleep. 10 seconds in total
			for (int i = 0; i < 10; i++) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ex) {
				}
				// Rechecking after each one-second sleep lets setListener stop this thread within
				// about a second.
				synchronized (this) {
					running = this.running;
				}
				if (!running) {
					return;
				}
			}

			// Check all threads: terminated ones are removed, expired or
			// failed ones are reported and removed.
			try {
				if (AoeCore.clientRegistry.getListenerCount() <= 0) {
					synchronized (WatchDog.lock) {
						if (WatchDog.listener != null) {
							WatchDog.listener.onTimeout();
						}
					}
				}

				for (int k = 0; k < WatchDog.threads.size(); k++) {
					ThreadWatchdog tick;
					synchronized (WatchDog.threads) {
						tick = WatchDog.threads.get(k);
					}
					// Remove terminated tick
					if (tick.thread.getState() == Thread.State.TERMINATED) {
						synchronized (WatchDog.threads) {
							WatchDog.threads.remove(k);
							// Stepping k back after a removal keeps the element that shifts into
							// slot k from being skipped.
							k--;
						}
						continue;
					}

					// A timed-out entry is logged and removed; onTimeout runs only if the logging
					// itself throws.
					if (tick.isTimedOut()) {
						try {
							Log.i("AoeWatchDog", "Thread tick expire: "
									+ tick.workerType);
						} catch (Exception e) {
							synchronized (WatchDog.lock) {
								if (WatchDog.listener != null) {
									WatchDog.listener.onTimeout();
								}
							}
						} finally {
							synchronized (WatchDog.threads) {
								WatchDog.threads.remove(k);
								k--;
							}
						}
					} else if (tick.uncaughtThrowable != null) {
						try {
							WatchDog.checkThread(tick);
						} catch (Exception e) {
							synchronized (WatchDog.lock) {
								if (WatchDog.listener != null) {
									WatchDog.listener.onTimeout();
								}
							}
						} finally {
							synchronized (WatchDog.threads) {
								WatchDog.threads.remove(k);
								k--;
							}
						}
					}
				}
			} catch (Exception ex) {
			}
		}
	}
}
