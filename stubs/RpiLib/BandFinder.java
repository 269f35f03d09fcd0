/*
 * Replacement of the RpiLib band finder: the frequency indices of a band around a resonance on one
 * plasmagram. The original's range limits are left out.
 */
package RpiLib;

public class BandFinder {
	public int freqIndexLeft, freqIndexRight, freqIndexCenter;
	private final RpiLXX LXX;

	public BandFinder(RpiLXX LXX) {
		this.LXX = LXX;
	}

	/** False when kHz is off the plasmagram; else the nearest index and the outermost ones within +-halfWidth. */
	public boolean calculateFreqIndeces(double kHz, double halfWidth_kHz) {
		RpiLXX.Preface p = LXX.preface;
		if (p.frequencyToIndex(kHz) < 0) return false;
		freqIndexCenter = freqIndexLeft = freqIndexRight = p.frequencyToLegalIndex(kHz);
		while (freqIndexLeft > 0 && p.indexToFrequency(freqIndexLeft - 1) >= kHz - halfWidth_kHz) freqIndexLeft--;
		while (freqIndexRight < p.totalFreqs() - 1 && p.indexToFrequency(freqIndexRight + 1) <= kHz + halfWidth_kHz) freqIndexRight++;
		return true;
	}
}
