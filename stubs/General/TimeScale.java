/*
 * Replacement of the General library's time class: a UTC instant in milliseconds. Calendar
 * arithmetic and other time scales of the original are left out.
 */
package General;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public class TimeScale {
	private final long millisUT;

	public TimeScale(long millisUT) {
		this.millisUT = millisUT;
	}

	public long getTimeInMillis() {
		return millisUT;
	}

	/** Formats the time in UTC with a java.time pattern, e.g. "yyyy.MM.dd HH:mm:ss". */
	public String toFormatUT(String pattern) {
		return DateTimeFormatter.ofPattern(pattern).withZone(ZoneOffset.UTC).format(Instant.ofEpochMilli(millisUT));
	}
}
