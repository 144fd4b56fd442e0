/*
 * Retries DNS registration for an AoiGwInfoGetter and counts each attempt in the shared static
 * attemptCount. With a CMCC IMSI on an operator code starting with 460, odd attempts first text a
 * "ZCAOI:" line carrying LID and IMSI to the DNS SMS number. Every such attempt then waits ten
 * seconds and sends a Mobile REG. On any other operator code the status becomes
 * AOI_SMS_AUTH_FAILED and nothing is sent. Without a CMCC IMSI, the thread waits five seconds and
 * sends a NoneNumber REG. Each REG send replaces the stored dnsreg message and the owner's
 * TimeoutChecker.
 */
package unnamed;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.cmcc.aoe.ds.AoiPushSetting;
import com.cmcc.aoe.util.Log;
import com.leadtone.gegw.aoi.protocol.REG;
import com.leadtone.gegw.aoi.protocol.UserType;
import com.leadtone.gegw.aoi.protocol.factory.RegFactory;

public final class SmsRegRetryThread extends Thread {
	private AoiGwInfoGetter owner;

	public SmsRegRetryThread(AoiGwInfoGetter owner) {

		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			AoiGwInfoGetter.attemptCount++;
			// 是否为中国移动卡
			if (AoeUtil.isCmccImsi(AoeUtil.getSubscriberId(owner.getContext()), owner.getContext())) {
				// Stays false when the telephony service, subscriber ID or operator code is
				// missing or empty, so those cases continue toward the SMS path.
				boolean foreignNetwork = false;
				TelephonyManager tManager = (TelephonyManager) owner.getContext().getSystemService(Context.TELEPHONY_SERVICE);
				if ((null != tManager) && (null != tManager.getSubscriberId())) {
					String simOperator = tManager.getNetworkOperator();
					if ((null != simOperator) && (0 != simOperator.length())) {
						if (!simOperator.startsWith("460")) {
							foreignNetwork = true;
						}
					}

				}

				if (foreignNetwork) {
					// 当前网络运营商不是国内运营商（非460）
					AoeCore.clientRegistry.setStatus(AoeStatus.AOI_SMS_AUTH_FAILED);
				} else {
					// Example: attemptCount 1, 3 and 5 send the SMS; 2 and 4 skip it and only wait
					// and resend the REG.
					if (AoiGwInfoGetter.attemptCount % 2 == 1) {
						try {
							Context context = owner.getContext();
							String text = "ZCAOI:" + "LID=" + AoiPushSetting.readLid(owner.getContext()) + ";" + "IMSI="
									+ AoeUtil.getSubscriberId(owner.getContext());
							String address = AoiPushSetting.readDnsSMS(context);
							// The switch has only a default branch, so with no stored number every
							// ServerEnvironment uses DEFAULT_DNS_SMS.
							if (address == null) {
								switch (ServerEnvironment.current) {
								default:
									address = AoiPushSetting.DEFAULT_DNS_SMS;
									break;
								}

							}
							// The operator is checked again here. A null or non-460 code jumps to
							// the failure handling below, as does any exception from
							// sendTextMessage.
							tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
							if ((null == tManager.getNetworkOperator()) || tManager.getNetworkOperator().startsWith("460") == false) {
								throw new Exception();
							}
							SmsManager sManager = SmsManager.getDefault();
							try {
								sManager.sendTextMessage(address, null, text, null, null);
							} catch (Exception ex1) {
								throw new Exception();
							}
							Log.showTestInfo("Util", "Send  to Number is:" + address);
							Log.showTestInfo("Util", "Send  SMS to SMS Gateway:" + text);

						} catch (Exception e) {
							// On any SMS failure the thread sets AOI_DNS_REG_FAILED, records the
							// failure in settings and returns without sending the REG.
							AoeCore.clientRegistry.setStatus(AoeStatus.AOI_DNS_REG_FAILED);
							AoiPushSetting.updateSendMessageFailed(1, owner.getContext());
							Log.showTestInfo("AoiGwInfoGetter", "send msg is failed");
							return;
						}
					}
					// This ten-second wait runs on both odd and even attempts, before the REG goes
					// out.
					Thread.sleep(10000);

					PushMessage message = new PushMessage();
					message.type = "dnsreg";
					message.expireTime = AoeUtil.nowPlusTenSeconds();
					// 删除所有未发送/发送后无回应的dns消息
					MessageStore.getInstance(owner.getContext()).deleteByType("dnsreg");

					// 保存消息
					MessageStore.getInstance(owner.getContext()).save(message);

					REG reg = RegFactory.getClientToAoiDNS(AoiPushSetting.readLid(owner.getContext()), AoeUtil.getSubscriberId(owner.getContext()));
					reg.setUserType(UserType.Mobile);

					try {
						owner.sendMessage(reg, -1);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (owner.worker != null) {
						owner.worker.interrupt();
						owner.worker = null;
					}
					owner.worker = new TimeoutChecker(owner.getContext());
					owner.worker.aoeTask = message;
					owner.worker.start();

				}

			} else {
				// 延迟5秒
				Thread.sleep(5000);

				PushMessage message = new PushMessage();
				message.type = "dnsreg";
				message.expireTime = AoeUtil.nowPlusTenSeconds();
				// 删除所有未发送/发送后无回应的dns消息
				MessageStore.getInstance(owner.getContext()).deleteByType("dnsreg");

				// 保存消息

				MessageStore.getInstance(owner.getContext()).save(message);

				REG reg = RegFactory.getClientToAoiDNS(AoiPushSetting.readLid(owner.getContext()), null);
				reg.setUserType(UserType.NoneNumber);
				
				Log.i("AoiGwInfoGetter", "sendreginfonocard:" + reg.toString());
				
				try {
					owner.sendMessage(reg, -1);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (owner.worker != null) {
					owner.worker.interrupt();
					owner.worker = null;
				}
				owner.worker = new TimeoutChecker(owner.getContext());
				owner.worker.aoeTask = message;
				owner.worker.start();

			}

		} catch (Exception e1) {
			// An interrupt during either sleep lands here and is only printed, which ends this
			// attempt.
			e1.printStackTrace();
		}
	};
}
