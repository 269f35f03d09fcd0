/*
 * Replacement of the SAO library's scaled data of one record, filled from the groups of an SAO
 * record: station, time and frequency grid, characteristics, Doppler table, O traces of F2, F1 and
 * E, the vertical and the auroral E profile. X traces, scaler data, precision ranging, valley and
 * model profiles are left out.
 */
package DigisondeLib;

import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;

public class Scalings {
	public static final String[] LAYERS = {"F2", "F1", "E"};

	public static class Location {
		String ursi = "";

		public String getUrsi() {
			return ursi;
		}
	}

	public static class Station {
		public String name = "";
		Location loc = new Location();

		public Location getLoc() {
			return loc;
		}
	}

	public static class SoundingParameters {
		public double[] doppler_table = {};
	}

	public static class DataParameters {
		public double start, stop, step;
		public int pixels;
		public SoundingParameters sp = new SoundingParameters();
		public Station station = new Station();

		/** The pixel of the frequency grid nearest to f (MHz), -1 off the grid. */
		public int freq_to_pixels(double f) {
			if (pixels == 0) {
				return -1;
			}
			int p = (int) Math.round((f - start) / step);
			return p < 0 || p >= pixels ? -1 : p;
		}
	}

	public static class TrueHeights {
		public double[] simpleProfile = {};
		public FullProfile fullProfile = new FullProfile(new double[0], new double[0]);

		void set(Object heights, Object freqs, DataParameters dp) {
			fullProfile = new FullProfile(nums(heights), nums(freqs));
			simpleProfile = new double[dp.pixels];
			for (int p = 0; p < dp.pixels; p++) {
				simpleProfile[p] = fullProfile.heightAt(dp.start + p * dp.step);
			}
		}
	}

	public DataParameters DP = new DataParameters();
	public TrueHeights th = new TrueHeights();
	public TrueHeights aTh = new TrueHeights();
	public int[] oH, oA, oD;
	public double[] oPGH;
	/** yyyy ddd mm dd hh mm ss start stop step of group 3, null when it can't be read. */
	double[] header;
	double[] characteristics;
	/** [layer F2, F1, E][virtual height, true height, amplitude, Doppler number, frequency][point] */
	double[][][] traces = new double[3][5][];
	private final int[] first = new int[3], last = new int[3];

	Scalings(Object[] rec) {
		String station = rec[2] == null ? "" : ((String) rec[2]).trim();
		int sp = station.indexOf(' ');
		DP.station.loc.ursi = sp < 0 ? station : station.substring(0, sp);
		DP.station.name = sp < 0 ? "" : station.substring(sp + 1).trim();
		header = header(rec[3]);
		if (header != null && header[9] > 0) {
			DP.start = header[7];
			DP.stop = header[8];
			DP.step = header[9];
			DP.pixels = (int) Math.round((DP.stop - DP.start) / DP.step) + 1;
		}
		characteristics = nums(rec[4]);
		DP.sp.doppler_table = nums(rec[6]);
		for (int l = 0; l < 3; l++) {
			for (int k = 0; k < 5; k++) {
				traces[l][k] = nums(rec[7 + 5 * l + k]);
			}
		}
		th.set(rec[51], rec[52], DP);
		aTh.set(rec[57], rec[58], DP);
		oH = new int[DP.pixels];
		oA = new int[DP.pixels];
		oD = new int[DP.pixels];
		oPGH = new double[DP.pixels];
		resetHowMany();
		fillTraces();
	}

	static double[] nums(Object group) {
		return group instanceof double[] ? (double[]) group : new double[0];
	}

	static double[] header(Object group) {
		try {
			String[] t = ((String) group).trim().split("\\s+");
			double[] h = new double[10];
			for (int k = 0; k < 10; k++) {
				h[k] = Double.parseDouble(t[k]);
			}
			return h;
		} catch (RuntimeException ex) {
			return null;
		}
	}

	/** The UTC time of a group 3 header in milliseconds, null when it is not a date. */
	static Long millis(double[] h) {
		try {
			return LocalDateTime.of((int) h[0], (int) h[2], (int) h[3], (int) h[4], (int) h[5], (int) h[6]).toInstant(ZoneOffset.UTC).toEpochMilli();
		} catch (DateTimeException | NullPointerException ex) {
			return null;
		}
	}

	/** Characteristic k of group 4 (from 0), 9999 when absent. */
	public double get(int k) {
		return k >= 0 && k < characteristics.length ? characteristics[k] : 9999;
	}

	public void resetHowMany() {
		Arrays.fill(first, -1);
		Arrays.fill(last, -1);
		Arrays.fill(oH, 0);
		Arrays.fill(oA, 0);
		Arrays.fill(oD, 0);
		Arrays.fill(oPGH, 0);
	}

	/** Puts each trace point on its frequency pixel and widens its layer's pixel range. */
	public void fillTraces() {
		for (int l = 0; l < 3; l++) {
			double[][] t = traces[l];
			for (int j = 0; j < t[4].length; j++) {
				int p = DP.freq_to_pixels(t[4][j]);
				if (p < 0) {
					continue;
				}
				oPGH[p] = value(t[0], j);
				oH[p] = (int) Math.round(oPGH[p]);
				oA[p] = (int) value(t[2], j);
				oD[p] = (int) value(t[3], j);
				if (first[l] < 0 || p < first[l]) {
					first[l] = p;
				}
				last[l] = Math.max(last[l], p);
			}
		}
	}

	static double value(double[] v, int j) {
		return j < v.length ? v[j] : 0;
	}

	public int start_F2() {
		return first[0];
	}

	public int end_F2() {
		return last[0];
	}

	public int start_F1() {
		return first[1];
	}

	public int end_F1() {
		return last[1];
	}

	public int start_E() {
		return first[2];
	}

	public int end_E() {
		return last[2];
	}
}
