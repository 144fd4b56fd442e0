/*
 * Checked exception carrying a StatusCode; one built from a bare message string keeps the default
 * _999.
 */
package unnamed;

import com.leadtone.gegw.aoi.protocol.StatusCode;

public class AoiException extends Exception {
	public StatusCode statusCode = StatusCode._999;

	public AoiException(final StatusCode statusCode) {
		this(statusCode.getDesc());
		this.statusCode = statusCode;
	}

	public AoiException(final String s) {
		super(s);
	}
}
