/*
 * Replacement of the RpiLib local plasma table: gyroharmonics, cutoffs, fp, fT and the Q
 * resonances from fH and fp at start. The replacement knows no drift along the sounding, so every
 * correction mode gives the values at start; the original's drift models, names and error bars are
 * left out.
 */
package RpiLib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalPlasma {
	/** 1..30 n*fH, 31 fz, 32 fp, 33 fT, 34 fx, 35..42 fQ2..fQ9 */
	public static final int MAX_RESONANCES = 43;
	public static final double NO_VALUE = -1;

	public int firstTestedGyroHarmonic = 1, lastTestedGyroHarmonic = 30;
	public int firstGyroHarmonicWithinPlasmagram, lastGyroHarmonicWithinPlasmagram;
	public int status;
	public boolean available;
	public double[] sustainRange_Re = new double[MAX_RESONANCES];
	public List<Double> unmatchedResonances_kHz = new ArrayList<>();

	private double gyroAtStart_kHz = NO_VALUE, plasmaAtStart_kHz = NO_VALUE;
	private final double[] frequency = new double[MAX_RESONANCES];
	private final boolean[] visible = new boolean[MAX_RESONANCES];

	public LocalPlasma() {
		Arrays.fill(frequency, NO_VALUE);
	}

	public void setGyroFrequencyAtStart(double kHz) { gyroAtStart_kHz = kHz; }
	public void setPlasmaFrequencyAtStart(double kHz) { plasmaAtStart_kHz = kHz; }
	public double gyroFrequencyAtStart_kHz() { return gyroAtStart_kHz; }
	public double plasmaFrequencyAtStart_kHz() { return plasmaAtStart_kHz; }

	public double frequency_kHz(int i) { return frequency[i]; }
	public double gyroFrequency_kHz() { return frequency[1]; }
	public double zCutoffFrequency_kHz() { return frequency[31]; }
	public double plasmaFrequency_kHz() { return frequency[32]; }
	public double upperHybridFrequency_kHz() { return frequency[33]; }
	public double xCutoffFrequency_kHz() { return frequency[34]; }

	/** Fills the whole table from the values at start, whatever the mode. */
	public void calculateCorrectedFrequencies(int mode, RpiLXX LXX) {
		double h = gyroAtStart_kHz, p = plasmaAtStart_kHz;
		Arrays.fill(frequency, NO_VALUE);
		for (int n = 1; n <= 30; n++) frequency[n] = n * h;
		if (p == NO_VALUE) return;
		double root = Math.sqrt(p * p + h * h / 4);
		frequency[31] = root - h / 2;
		frequency[32] = p;
		frequency[33] = Math.sqrt(p * p + h * h);
		frequency[34] = root + h / 2;
		for (int n = 2; n <= 9; n++) {
			double q = Math.sqrt(p * p + n * n * h * h);
			if (q < (n + 1) * h) frequency[33 + n] = q;
		}
	}

	/** First and last gyroharmonic (at most the 30th) between the lowest and highest sounding frequency. */
	public void findHarmonicsVisibleWithinPlasmagramFrame(RpiLXX LXX) {
		double h = frequency[1];
		firstGyroHarmonicWithinPlasmagram = Math.max(1, (int) Math.ceil(LXX.preface.indexToFrequency(0) / h));
		lastGyroHarmonicWithinPlasmagram = Math.min(30, (int) Math.floor(LXX.preface.indexToFrequency(LXX.preface.totalFreqs() - 1) / h));
	}

	public void setVisible(int i, boolean b) { visible[i] = b; }
	public boolean isVisible(int i) { return visible[i]; }
	public void setAvailable(boolean b) { available = b; }
	public void setSustainRange(int i, double Re) { sustainRange_Re[i] = Re; }
	public void addUnmatchedResonance(double kHz) { unmatchedResonances_kHz.add(kHz); }
}
