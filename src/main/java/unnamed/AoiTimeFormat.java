/*
 * Formats and parses timestamps in the yyyyMMddHHmmss.SSS pattern through one shared
 * SimpleDateFormat. SimpleDateFormat keeps mutable state, so both methods hold formatLock around
 * each use.
 */
package unnamed;

import com.leadtone.gegw.aoi.protocol.StatusCode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

public final class AoiTimeFormat {
	private static final SimpleDateFormat timestampFormat;
	private static ReentrantLock formatLock;

	static {
		timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss.SSS");
		AoiTimeFormat.formatLock = new ReentrantLock();
	}

	public static String formatTimestamp(final Date date) {
		AoiTimeFormat.formatLock.lock();
		final String format = AoiTimeFormat.timestampFormat.format(date);
		AoiTimeFormat.formatLock.unlock();
		return format;
	}

	public static long parseTimestamp(final String source) throws AoiStatusException {
		try {
			AoiTimeFormat.formatLock.lock();
			// Returns epoch milliseconds, read in the default time zone.
			return AoiTimeFormat.timestampFormat.parse(source).getTime();
		} catch (ParseException ex) {
			// Unparseable text becomes status _407, and the finally block still releases the lock.
			throw new AoiStatusException(StatusCode._407);
		} finally {
			AoiTimeFormat.formatLock.unlock();
		}
		
	}
}
