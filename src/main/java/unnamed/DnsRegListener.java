package unnamed;

import android.content.Context;

import com.cmcc.aoe.ds.AoiPushSetting;
import com.leadtone.gegw.aoi.protocol.IAoiMessage;
import com.leadtone.gegw.aoi.protocol.RSP;
import com.leadtone.gegw.aoi.protocol.StatusCode;

/**
 * Takes the DNS server's answer to the REG: stores the gateway's address and ports, then ends the DNS step.
 */
public final class DnsRegListener implements MessageHandler {
	private AoiGwInfoGetter owner;

	public DnsRegListener(AoiGwInfoGetter owner) {
		this.owner = owner;
	}

	@Override
	public IAoiMessage process(IAoiMessage message) {
		Context context = owner.getContext();
		boolean success = message instanceof RSP && ((RSP) message).getStatusCode() == StatusCode._200;
		if (success) {
			RSP rsp = (RSP) message;
			// The IMSI registered with is kept only for a CMCC SIM, as DnsRegThread sends it.
			String imsi = AoeUtil.getSubscriberId(context);
			AoiPushSetting.updateAoiGwInfo(new GwInfo(rsp.getHeader("ADDRESS"), rsp.getHeader("PORT"),
					rsp.getHeader("SSLPORT"), AoeUtil.isCmccImsi(imsi, context) ? imsi : null), context);
			// after an error answer the connection stays open: SmsRegRetryThread sends the retry on it
			owner.stop();
		}
		MessageStore.getInstance(context).deleteByType("dnsreg");
		AoeCore.clientRegistry.setStatus(success ? AoeStatus.AOI_DNS_REG_SUCC : AoeStatus.AOI_DNS_REG_FAILED);
		return null;
	}
}
