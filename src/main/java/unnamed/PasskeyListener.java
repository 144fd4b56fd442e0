/*
 * Handles the gateway's reply to the passkey request. A 200 RSP stores its PASSKEY header. Either
 * way the pending record is cleared, the getter stopped and the outcome published as a status.
 */
package unnamed;

import android.content.Context;

import com.cmcc.aoe.ds.AoiPushSetting;
import com.leadtone.gegw.aoi.protocol.IAoiMessage;
import com.leadtone.gegw.aoi.protocol.RSP;
import com.leadtone.gegw.aoi.protocol.StatusCode;

/**
 * Takes the answer to the PASS request: stores the gateway passkey, then ends the passkey step.
 */
public final class PasskeyListener implements MessageHandler {
	private PasskeyGetter owner;

	public PasskeyListener(PasskeyGetter owner) {
		this.owner = owner;
	}

	@Override
	public IAoiMessage process(IAoiMessage message) {
		Context context = owner.getContext();
		// Anything other than an RSP with status 200 counts as failure and stores no passkey.
		boolean success = message instanceof RSP && ((RSP) message).getStatusCode() == StatusCode._200;
		if (success) {
			AoiPushSetting.updateAoiGwPasskey(context, ((RSP) message).getHeader("PASSKEY"));
		}
		// The record is deleted before the status is set, so listeners reacting to the new status
		// find no pending "passkeyreg".
		MessageStore.getInstance(context).deleteByType("passkeyreg");
		owner.stop();
		AoeCore.clientRegistry.setStatus(success ? AoeStatus.AOI_PASSKEY_GET_SUCC : AoeStatus.AOI_PASSKEY_GET_FAILED);
		return null;
	}
}
