/*
 * Worker thread that sends queued outgoing messages to the gateway connection. While
 * AoeCore.sentQueue has room, it takes the head of AoeCore.sendQueue. An expired message is
 * dropped; a live one is first added to sentQueue with a fresh ten-second expiry and then sent.
 * The head is removed only after a send succeeds, the message is held back or it has expired.
 * After a send failure, the message stays at the head with its old expiry and the thread waits for
 * the next wake-up before trying again. Setting running to false or interrupting the wait ends the
 * thread.
 */
package unnamed;

import com.cmcc.aoe.util.Log;
import com.leadtone.gegw.aoi.protocol.IAoiMessage;
import com.leadtone.gegw.aoi.protocol.LOG;
import com.leadtone.gegw.aoi.protocol.NotiPostBase.ContentEncoding;
import com.leadtone.gegw.aoi.protocol.POST;
import com.leadtone.gegw.aoi.protocol.REG;

import java.util.List;

public final class UpMsgSender extends Thread {

	private AoiGwConnection gateway;
	public boolean running = true;

	public UpMsgSender(AoiGwConnection gateway) {
		this.gateway = gateway;
	}

	@Override
	public void run() {
		WatchDog.register(this, WorkerType.EAoeUpMsgSender);
		while (this.running) {
			// No message is taken while sentQueue is full; it is checked again after each removal
			// from sendQueue.
			boolean enqueue = (!AoeCore.sentQueue.isFull());
			while ((enqueue)) {
				OutgoingMessage out = AoeCore.sendQueue.peek();
				boolean removeHead = false;
				if ((out != null)) {
					IAoiMessage msg = out.message;
					// The message is live only if its expiry string compares greater than the
					// current time in milliseconds written as a string.
					if (out.expireTime.compareTo(String.valueOf(System
							.currentTimeMillis())) > 0) {
						boolean processable = true;
						// awaiting its reply before it goes out: the reply can come at once
						String queuedExpireTime = out.expireTime;
						out.expireTime = AoeUtil.nowPlusTenSeconds();
						AoeCore.sentQueue.add(out);
						try {
							if (msg instanceof POST) {
								POST post = (POST) msg;
								post.setContentEncoding(ContentEncoding.identity);
								gateway.sendMessage(post);
							} else if (msg instanceof REG) {
								if (!isRegHeldBack(out)) {
									processable = true;
									gateway.sendMessage(msg);
								} else {
									// A held-back REG is taken out of sentQueue, but removeHead
									// still becomes true below, so it is also dropped from
									// sendQueue and never sent.
									processable = false;
								}
							} else if (msg instanceof LOG) {
								gateway.sendMessage(msg);
								processable = true;
							} else {
								gateway.sendMessage(msg);
								processable = true;
							}
							if (!processable) {
								AoeCore.sentQueue.remove(out);
							}
						} catch (AoiException e) {
							// Undoes the sentQueue entry and restores the old expiry, then leaves
							// the inner loop with the message still at the head of sendQueue.
							AoeCore.sentQueue.remove(out);
							out.expireTime = queuedExpireTime;
							Log.e("AoeUpMsgSender", e.getMessage());
							removeHead = false;
							break;
						}
						removeHead = true;
					} else {
						removeHead = true;
					}
				} else {
					break;
				}
				if (removeHead) {
					AoeCore.sendQueue.remove(out);
					enqueue = !AoeCore.sentQueue.isFull();
				}
			}
			try {
				// Each pass ends here, including after a send failure, before the queue is drained
				// again.
				AoeCore.sendQueue.waitForMessages();
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}
	}

	// true when the REG is held back: a REG is already stored or the
	// app's record holds a non-empty token
	private boolean isRegHeldBack(OutgoingMessage out) {
		// Only a message whose type is "reg" can be held back; every other type gives false.
		boolean flag = false;
		if (("reg".equals(out.pushMessage.type))) {
			List<PushMessage> list = MessageStore.getInstance(
					gateway.getContext()).getAll();
			if (list.size() > 0) {
				for (PushMessage pm : list) {
					// The connection's first request stores a "reg" record, so a queued REG is
					// held back while that record exists.
					if ("reg".equals(pm.type)) {
						return true;
					}
				}
			}
			AppRecord regInfo = AoeUtil.getInstance(gateway.getContext())
					.queryAppByAppId(out.pushMessage.appId);
			flag = regInfo != null && regInfo.token != null
					&& !regInfo.token.equals("");
		}
		return flag;
	}
}
