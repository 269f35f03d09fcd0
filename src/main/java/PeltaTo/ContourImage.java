/*
 * Draws the contour frame's selected values as cells, one column per record, and reports the value
 * under the pointer; rows sit on a frequency grid from ContourFrame, and the colours follow the
 * frame's second range.
 */
package PeltaTo;

import DigisondeLib.SourcesList;

import General.FC;

import java.awt.Graphics;

/**
 * selectedValues[row][record] as cells: row j at ContourFrame.contourFreqFrom + j * contourFreqStep
 * on the first range (MHz), colour on the second range; 9999 is left blank.
 */
public class ContourImage extends GraphImage {

	SourcesList sl;

	public ContourImage(ContourFrame frame, SourcesList sl) {
		super(frame, "MHz");
		this.sl = sl;
	}

	double[] yRange() {
		return frame.firstRange;
	}

	String caption() {
		return sl.SC.DP.station.getLoc().getUrsi() + "  " + TXToutFrame.DATA_TYPE_NAMES[frame.btnProfileSelected];
	}

	void drawRecord(Graphics g, int i, int x0, int x1) {
		double step = ContourFrame.contourFreqStep;
		for (int j = 0; j < selectedValues.length; j++) {
			double v = selectedValues[j][i];
			if (v != 9999.) {
				double freq = ContourFrame.contourFreqFrom + j * step;
				// Each cell reaches half a step above and below its row: with from 2 and step 0.5,
				// row 3 is 3.5 MHz and covers 3.25 to 3.75.
				int y0 = toY(freq + step / 2, frame.firstRange);
				g.setColor(toColor(v, frame.secondRange, frame.logScale));
				g.fillRect(x0, y0, x1 - x0, toY(freq - step / 2, frame.firstRange) - y0);
			}
		}
	}

	String valueAt(int i, int y) {
		// Rounds to the nearest row; a pointer above or below the grid gives empty text.
		int j = (int) Math.round((fromY(y, frame.firstRange) - ContourFrame.contourFreqFrom) / ContourFrame.contourFreqStep);
		if (j < 0 || j >= selectedValues.length) {
			return "";
		}
		double v = selectedValues[j][i];
		return FC.DoubleToString(ContourFrame.contourFreqFrom + j * ContourFrame.contourFreqStep, 1, 2) + " MHz: "
				+ (v == 9999. ? "---" : FC.DoubleToString(v, 1, 3));
	}
}
