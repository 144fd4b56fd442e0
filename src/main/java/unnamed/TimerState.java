package unnamed;

/**
 * 定时器运行状态枚举。
 */
public enum TimerState {
	/**
	 * 定时器已停止。
	 */
	TimerStopped,
	/**
	 * 定时器运行中。
	 */
	TimerRunning,
	/**
	 * 定时器正在停止中。
	 */
	TimerStopping,
	/**
	 * 定时器正在重置中。
	 */
	TimerReseting;
}
