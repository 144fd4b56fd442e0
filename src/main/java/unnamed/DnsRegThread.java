/*
 * Sends one DNS registration request for an AoiGwInfoGetter on its own thread. Both branches
 * replace any stored "dnsreg" message with a fresh one that expires in ten seconds. Each then
 * builds a REG for the owner's LID, sends it, and starts a TimeoutChecker on the stored message in
 * place of the owner's previous checker. With a CMCC IMSI the subscriber ID goes out as a Mobile
 * user; otherwise the ID is null and the type is NoneNumber.
 */
package unnamed;

import com.cmcc.aoe.ds.AoiPushSetting;
import com.cmcc.aoe.util.Log;
import com.leadtone.gegw.aoi.protocol.REG;
import com.leadtone.gegw.aoi.protocol.UserType;
import com.leadtone.gegw.aoi.protocol.factory.RegFactory;

final class DnsRegThread extends Thread {
	private AoiGwInfoGetter owner;

	DnsRegThread(AoiGwInfoGetter owner){
		this.owner = owner;
	}

	@Override
	public void run() {

		if(AoeUtil.isCmccImsi(AoeUtil.getSubscriberId(owner.getContext()), owner.getContext()))
		{
			PushMessage message = new PushMessage();         
			message.type = "dnsreg";
			message.expireTime = AoeUtil.nowPlusTenSeconds();
			// 删除所有未发送/发送后无回应的dns消息
			MessageStore.getInstance(owner.getContext()).deleteByType("dnsreg");
			
			// 保存消息
			MessageStore.getInstance(owner.getContext()).save(message);
			
			REG reg = RegFactory.getClientToAoiDNS(AoiPushSetting.readLid(owner.getContext()), AoeUtil.getSubscriberId(owner.getContext()));
			reg.setUserType(UserType.Mobile);
			
			// A failed send is only printed. The TimeoutChecker below still starts on the saved
			// message.
			try {
				// A timeout of -1 makes write() send directly on this thread, with no timeout.
				owner.sendMessage(reg, -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The earlier checker is interrupted and dropped before the new one is attached, so
			// the owner's field always points at the checker for the newest message.
			if(owner.worker != null)
			{
				owner.worker.interrupt();
				owner.worker = null;
			}
			owner.worker = new TimeoutChecker(owner.getContext());
			owner.worker.aoeTask = message;
			owner.worker.start();

		}else
		{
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

			if(owner.worker != null)
			{
				owner.worker.interrupt();
				owner.worker = null;
			}
			owner.worker = new TimeoutChecker(owner.getContext());
			owner.worker.aoeTask = message;
			owner.worker.start();
		}
	}
}
