/*
 * Callbacks the watchdog scanner and checks invoke while holding WatchDog.lock.
 */
package unnamed;

/**
 * 运行平台服务接口。
 */
public interface WatchDogListener {
	void onSendTick();

	void onHeartbeat();

	void onTimeout();
}
