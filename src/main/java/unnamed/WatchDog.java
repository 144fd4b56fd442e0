/*
 * Keeps a shared list of monitored threads that WatchDogThread scans, and maps each failed worker
 * type to an action. Registration adds entries while holding the list's lock. Each setListener
 * call installs the listener, stops any previous scanner and starts a fresh daemon one.
 */
package unnamed;

import java.util.Vector;

/**
 * 运行中线程监控管理。
 * 
 * 该管理维护要监控的线程清单，负责定时检查线程是否存在异常及传递检查结果。
 */
public final class WatchDog {
	// 保存正在运行的线程
	static Vector<ThreadWatchdog> threads;
	/**
	 * 监听对象的互斥锁。
	 */
	static final Object lock = new Object();
	static WatchDogListener listener;

	private static WatchDogThread watchDogThread = null;

	static {
		threads = new Vector<ThreadWatchdog>();
	}

	/**
	 * 注册要监控的线程，运行中线程监控管理。
	 * @param thread 要监控的线程
	 * @param workerType 被监控线程的WorkerType类型。
	 * @return 创建的线程监控对象ThreadWatchdog
	 */
	public static ThreadWatchdog register(Thread thread, WorkerType workerType) {
		ThreadWatchdog watchdog;
		synchronized (threads) {
			// Each call adds a new entry, so registering the same thread twice gives two entries.
			watchdog = new ThreadWatchdog(thread, workerType, -1L);
			threads.add(watchdog);
		}
		return watchdog;
	}

	static void checkThread(ThreadWatchdog tick) {
		// The three connection workers all report a disconnected socket with an IO error. Sender
		// and heartbeat workers notify the listener under the lock, and the two checker types do
		// nothing.
		if (tick.workerType == WorkerType.EAoiGwConnection) {
			AoeCore.clientRegistry.reportSocketStatus(SocketState.AOE_SOCK_DISCONNECTED, SocketError.AOE_SOCK_IO_EXCEPTION);
		} else if (tick.workerType == WorkerType.EAoiGwInfoGetter) {
			AoeCore.clientRegistry.reportSocketStatus(SocketState.AOE_SOCK_DISCONNECTED, SocketError.AOE_SOCK_IO_EXCEPTION);
		} else if (tick.workerType == WorkerType.EAoiGwPasskeyGetter) {
			AoeCore.clientRegistry.reportSocketStatus(SocketState.AOE_SOCK_DISCONNECTED, SocketError.AOE_SOCK_IO_EXCEPTION);
		} else if (tick.workerType == WorkerType.EAoeUpMsgSender) {
			synchronized (WatchDog.lock) {
				if (WatchDog.listener != null) {
					WatchDog.listener.onSendTick();
				}
			}
		} else if (tick.workerType == WorkerType.EHeartBeater) {
			synchronized (WatchDog.lock) {
				if (WatchDog.listener != null) {
					WatchDog.listener.onHeartbeat();
				}
			}
		} else if (tick.workerType == WorkerType.EStatusMachineChecker) {
		} else if (tick.workerType == WorkerType.ETimeOutChecker) {
		}
	}

	/**
	 * 设定当前运行平台监听对象。
	 * 
	 * @param platformlistener
	 *            当前运行平台监听
	 */
	public static void setListener(final WatchDogListener platformlistener) {
		synchronized (lock) {
			listener = platformlistener;
			// The old scanner is only flagged to stop and exits after its current one-second
			// sleep, so two scanners can briefly overlap.
			if (watchDogThread != null) {
				synchronized (watchDogThread) {
					watchDogThread.running = false;
				}
			}
			watchDogThread = new WatchDogThread();
			watchDogThread.setDaemon(true);
			watchDogThread.start();
		}
	}
}
