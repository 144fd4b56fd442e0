/*
 * AoiException subtype built only from a StatusCode, such as _407.
 */
package unnamed;

import com.leadtone.gegw.aoi.protocol.StatusCode;

public final class AoiStatusException extends AoiException {
	public AoiStatusException(final StatusCode statusCode) {
		super(statusCode);
	}
}
