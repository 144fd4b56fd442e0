/*
 * AoiException whose getMessage puts the status code's numeric value and a space before the code's
 * description, for example "407 " followed by the description text.
 */
package unnamed;

import com.leadtone.gegw.aoi.protocol.IAoiMessage;
import com.leadtone.gegw.aoi.protocol.StatusCode;

public final class AoiMessageException extends AoiException {
	@Override
	public final String getMessage() {
		return new StringBuilder(String.valueOf(this.statusCode.value())).append(" ").append(super.getMessage())
				.toString();
	}

	public AoiMessageException(final IAoiMessage aoiMessage, final StatusCode statusCode) {
		super(statusCode);
	}
}
