/*
 * Worker kinds passed to WatchDog.register; the gateway connection and UpMsgSender register as
 * EAoiGwConnection and EAoeUpMsgSender.
 */
package unnamed;

public enum WorkerType {

	ETimeOutChecker,
	EStatusMachineChecker,
	EAoeUpMsgSender,
	EAoiGwInfoGetter,
	EAoiGwPasskeyGetter,
	EAoiGwConnection,
	EHeartBeater;
}
