/*
 * Replacement of the RpiLib mission elapsed time: seconds since 2000-01-01T00:00Z. The original's
 * leap seconds and clock corrections are left out.
 */
package RpiLib;

import General.TimeScale;

public class MET {
	private static final long EPOCH_MILLIS = 946684800000L; // 2000-01-01T00:00Z

	public TimeScale toTimeScaleUT(double met) {
		return new TimeScale(EPOCH_MILLIS + Math.round(met * 1000));
	}
}
