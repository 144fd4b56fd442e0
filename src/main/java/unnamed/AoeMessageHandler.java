/*
 * Turns messages from client apps into push requests for the AoeService. Cases 1, 7 and 30 first
 * store the sender's replyTo messenger in AoeService.pendingRequests under the bundle's appid, so
 * a later reply can reach that app; a second message with the same appid replaces the earlier
 * messenger. Cases 7 and 30 then build a PushMessage of type "post" or "reg", with an expiry ten
 * seconds ahead, and pass it to AoeService.dispatchMessage. Any other what goes to Handler's
 * default handling.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cmcc.aoe.AoeService;

public final class AoeMessageHandler extends Handler {
	private AoeService aoeService;

	public AoeMessageHandler(final AoeService aoeService) {
		this.aoeService = aoeService;
	}

	@Override
	public final void handleMessage(final Message message) {
		PushMessage pushMessage;
		switch (message.what) {
			// Remembers the reply messenger of the calling app.
			case 1: {
				final Bundle data = message.getData();
				AoeService.pendingRequests.put(data.getString("appid"), message.replyTo);
				return;
			}
			// Queues a post request for the calling app.
			case 7: {
                final Bundle data = message.getData();
                AoeService.pendingRequests.put(data.getString("appid"), message.replyTo);
                pushMessage = new PushMessage();
                pushMessage.appId = data.getString("appid");
                pushMessage.type = "post";
                pushMessage.content = data.getByteArray("postData");
                // The expiry travels with the request so a timer can drop it if no answer arrives
                // in time.
                pushMessage.expireTime = AoeUtil.nowPlusTenSeconds();
                AoeService.dispatchMessage(this.aoeService, pushMessage);
                return;
			}
			// Accepted and ignored: no messenger is stored and nothing is queued.
			case 24: {
				return;
			}
			// Queues a registration request for the calling app.
			case 30: {
                final Bundle data = message.getData();
                AoeService.pendingRequests.put(data.getString("appid"), message.replyTo);
                pushMessage = new PushMessage();
                pushMessage.appId = data.getString("appid");
                pushMessage.type = "reg";
                pushMessage.packageName = data.getString("package");
                pushMessage.expireTime = AoeUtil.nowPlusTenSeconds();
                AoeService.dispatchMessage(this.aoeService, pushMessage);
                return;
			}
			default: {
				super.handleMessage(message);
			}
		}
	}
}
