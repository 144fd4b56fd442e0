package unnamed;

import com.leadtone.gegw.aoi.protocol.IAoiMessage;

/**
 * Handles a message received on a connection; a non-null result is sent back.
 */
public interface MessageHandler {
	IAoiMessage process(IAoiMessage message);
}
