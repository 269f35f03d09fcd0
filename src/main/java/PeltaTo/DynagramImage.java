package PeltaTo;

import DigisondeLib.FullProfile;

import java.awt.Graphics;
import java.util.Locale;

/**
 * The frame's profiles: height on the second range (km), colour = electron density on the first
 * range (m^-3), log when asked. Records without a profile and 9999 points are left blank.
 */
public class DynagramImage extends GraphImage {

	DynagramFrame df;

	public DynagramImage(DynagramFrame frame) {
		super(frame, "km");
		df = frame;
	}

	/** Electron density (m^-3) at plasma frequency f (MHz). */
	static double density(double f) {
		// Example: f = 1 MHz gives 1.24e10 m^-3, and f = 10 MHz gives 1.24e12 m^-3.
		return 1.24e10 * f * f;
	}

	double[] yRange() {
		return frame.secondRange;
	}

	// The points of record i's profile, or null.
	FullProfile profile(int i) {
		// fullProfile may itself be null, so callers still receive null for a record without a
		// profile.
		if (df.fullProfileData == null || i >= df.fullProfileData.length) {
			return null;
		}
		return df.fullProfileData[i].fullProfile;
	}

	// Point k colours the band from its height to the next point's.
	void drawRecord(Graphics g, int i, int x0, int x1) {
		FullProfile p = profile(i);
		// The last point has no next one and colours nothing itself. A profile of one point draws
		// nothing.
		for (int k = 0; p != null && k + 1 < p.height.length; k++) {
			if (p.height[k] != 9999. && p.height[k + 1] != 9999. && p.frequency[k] != 9999.) {
				int y0 = toY(p.height[k], frame.secondRange), y1 = toY(p.height[k + 1], frame.secondRange);
				g.setColor(toColor(density(p.frequency[k]), frame.firstRange, frame.logScale));
				// min, abs and +1 make the band independent of height order. Equal heights still
				// give a one-pixel row.
				g.fillRect(x0, Math.min(y0, y1), x1 - x0, Math.abs(y1 - y0) + 1);
			}
		}
	}

	String valueAt(int i, int y) {
		FullProfile p = profile(i);
		double h = fromY(y, frame.secondRange);
		for (int k = 0; p != null && k + 1 < p.height.length; k++) {
			double h0 = p.height[k], h1 = p.height[k + 1];
			if (h0 != 9999. && h1 != 9999. && p.frequency[k] != 9999. && p.frequency[k + 1] != 9999.
					&& (h - h0) * (h - h1) <= 0 && h0 != h1) {
				// Example: 4 MHz at 200 km and 6 MHz at 300 km give 5 MHz at 250 km.
				double f = p.frequency[k] + (p.frequency[k + 1] - p.frequency[k]) * (h - h0) / (h1 - h0);
				// Locale.ROOT keeps the decimal point whatever the default locale.
				return String.format(Locale.ROOT, "%.1f km: %.3e m-3", h, density(f));
			}
		}
		return String.format(Locale.ROOT, "%.1f km: ---", h);
	}
}
