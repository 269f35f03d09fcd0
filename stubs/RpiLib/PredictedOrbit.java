/*
 * Replacement of the RpiLib predicted orbit: the "orbit" points of the plasmagram file (MET and
 * DPLA), interpolated linearly. The original's ephemeris files and other orbit values are left
 * out.
 */
package RpiLib;

import General.TimeScale;

import java.util.List;

public class PredictedOrbit {
	private final long[] millis;
	private final double[] dpla;

	/** points: {MET s, DPLA Re}, ascending in time */
	public PredictedOrbit(List<double[]> points) {
		millis = new long[points.size()];
		dpla = new double[points.size()];
		for (int i = 0; i < millis.length; i++) {
			millis[i] = new MET().toTimeScaleUT(points.get(i)[0]).getTimeInMillis();
			dpla[i] = points.get(i)[1];
		}
	}

	public boolean dataExist() { return millis.length > 0; }

	public boolean valueExist(TimeScale time) {
		long t = time.getTimeInMillis();
		return dataExist() && t >= millis[0] && t <= millis[millis.length - 1];
	}

	/** Linear between the points around time; call only where valueExist. */
	public double getDPLA(TimeScale time) {
		long t = time.getTimeInMillis();
		int i = 0;
		while (i < millis.length - 2 && millis[i + 1] < t) i++;
		if (millis.length == 1 || millis[i + 1] == millis[i]) return dpla[i];
		return dpla[i] + (dpla[i + 1] - dpla[i]) * (t - millis[i]) / (double) (millis[i + 1] - millis[i]);
	}
}
