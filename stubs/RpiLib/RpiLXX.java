/*
 * Replacement of the RpiLib plasmagram record: reads the plain text plasmagram file described in
 * the README (predictions, preface, orbit points and the three antenna channels). The original's
 * binary telemetry formats, calibration, data bins and drift model are left out.
 */
package RpiLib;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class RpiLXX {

	/** Sounding frequencies and ranges of the plasmagram. */
	public static class Preface {
		public int schedule, program;
		public int[] wvForm = new int[1];
		double[] frequency = new double[0];
		double firstRange_Re, rangeStep_Re;
		int ranges, txRangesToClear;

		public int totalFreqs() { return frequency.length; }
		public int totalRanges() { return ranges; }
		public int totalValidRanges() { return ranges; }
		public int numberOfTxRangesToClear() { return txRangesToClear; }
		public int rangeReToIndex(double Re) { return (int) Math.round((Re - firstRange_Re) / rangeStep_Re); }
		public double indexToRangeRe(int i) { return firstRange_Re + i * rangeStep_Re; }
		public double indexToFrequency(int i) { return frequency[i]; }

		/** Nearest index, -1 beyond half a step outside the ends. */
		public int frequencyToIndex(double kHz) {
			int n = frequency.length;
			if (kHz < frequency[0] - (frequency[1] - frequency[0]) / 2
					|| kHz > frequency[n - 1] + (frequency[n - 1] - frequency[n - 2]) / 2) return -1;
			return frequencyToLegalIndex(kHz);
		}

		/** Nearest index, clamped to the ends. */
		public int frequencyToLegalIndex(double kHz) {
			int i = 0;
			while (i < frequency.length - 1 && frequency[i + 1] <= kHz) i++;
			if (i < frequency.length - 1 && frequency[i + 1] - kHz < kHz - frequency[i]) i++;
			return i;
		}
	}

	public static class Predictions { public double predicted_fceStart_kHz, predicted_fpeStart_kHz; }
	public static class Spacecraft { public double distanceToEarth_Re; }
	public static class Interpretation { public LocalPlasma localPlasma = new LocalPlasma(); }

	public Preface preface = new Preface();
	public Predictions CM = new Predictions();
	public Spacecraft SD = new Spacecraft();
	public Interpretation si = new Interpretation();
	public double startMET;
	/** [frequency][range][layer]: layer 0 the colour channel, layer 1 the size channel */
	public float[][][] plasmagramData;
	public float maxColorInThisPlasmagram;

	private float[][][] channel; // a1, a2, a3 as read
	private int representation;
	private final RPI_ControlPar controlPar;

	public RpiLXX(String fileName) throws IOException {
		List<double[]> orbit = new ArrayList<>();
		int[] rows = new int[3];
		for (String line : Files.readAllLines(Paths.get(fileName))) {
			int comment = line.indexOf('#');
			String[] t = (comment < 0 ? line : line.substring(0, comment)).trim().split("\\s+");
			if (t[0].isEmpty()) continue;
			double[] v = new double[t.length - 1];
			for (int i = 1; i < t.length; i++) v[i - 1] = Double.parseDouble(t[i]);
			switch (t[0]) {
				case "fce": CM.predicted_fceStart_kHz = v[0]; break;
				case "fpe": CM.predicted_fpeStart_kHz = v[0]; break;
				case "distance": SD.distanceToEarth_Re = v[0]; break;
				case "met": startMET = v[0]; break;
				case "schedule": preface.schedule = (int) v[0]; break;
				case "program": preface.program = (int) v[0]; break;
				case "waveform": preface.wvForm[0] = (int) v[0]; break;
				case "ranges":
					preface.firstRange_Re = v[0];
					preface.rangeStep_Re = v[1];
					preface.ranges = (int) v[2];
					preface.txRangesToClear = (int) v[3];
					break;
				case "frequencies": preface.frequency = v; break;
				case "orbit": orbit.add(v); break;
				case "a1": case "a2": case "a3":
					int c = t[0].charAt(1) - '1';
					if (channel == null) channel = new float[3][preface.totalFreqs()][preface.ranges];
					for (int j = 0; j < preface.ranges; j++) channel[c][rows[c]][j] = (float) v[j];
					rows[c]++;
					break;
				default: throw new IOException(fileName + ": unknown line " + line);
			}
		}
		if (channel == null) throw new IOException(fileName + ": no amplitudes");
		controlPar = new RPI_ControlPar(new PredictedOrbit(orbit));
		plasmagramData = new float[preface.totalFreqs()][preface.ranges][2];
		fillPlasmagramData(-1, RepresentationCodes.a1, RepresentationCodes.a1);
	}

	public RPI_ControlPar getControlPar() { return controlPar; }
	public int getRepresentation() { return representation; }
	public void setRepresentation(int code) { representation = code; }

	/** Refills layer 0 from channel color and layer 1 from channel size; freqIndex -1 = all. */
	public void fillPlasmagramData(int freqIndex, int color, int size) {
		maxColorInThisPlasmagram = 0;
		for (int i = 0; i < preface.totalFreqs(); i++) {
			for (int j = 0; j < preface.ranges; j++) {
				if (freqIndex < 0 || freqIndex == i) {
					plasmagramData[i][j][0] = amplitude(color, i, j);
					plasmagramData[i][j][1] = amplitude(size, i, j);
				}
				float a = plasmagramData[i][j][0];
				if (a != Float.MAX_VALUE && a > maxColorInThisPlasmagram) maxColorInThisPlasmagram = a;
			}
		}
	}

	/** channel 3 is the largest of the three */
	private float amplitude(int c, int i, int j) {
		if (c < 3) return channel[c][i][j];
		return Math.max(channel[0][i][j], Math.max(channel[1][i][j], channel[2][i][j]));
	}
}
