package unnamed;

import com.leadtone.gegw.aoi.protocol.IAoiMessage;

/**
 * A PushMessage with its protocol message, in the send queue or the sent queue.
 */
public final class OutgoingMessage {
	// the MSEQ string of the message, the key of the sent queue
	public String id;
	public PushMessage pushMessage;
	public IAoiMessage message;
	public String expireTime;
}
