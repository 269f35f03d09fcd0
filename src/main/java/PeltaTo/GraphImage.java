package PeltaTo;

import General.FC;
import General.TimeScale;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Canvas of the result frames: one column per record from left to right, each value a cell
 * coloured on a scale from blue (low) to red (high). Axis ends are labelled.
 */
public abstract class GraphImage extends JPanel {

	/**
	 * Margins in pixels: the plot area is the panel less 80 in width and 50 in height.
	 */
	static final int LEFT = 60, RIGHT = 20, TOP = 25, BOTTOM = 25;

	TXToutFrame frame;
	String yUnit;
	TimeScale[] times;
	double[][] selectedValues;

	GraphImage(TXToutFrame frame, String yUnit) {
		this.frame = frame;
		this.yUnit = yUnit;
		setBackground(Color.white);
	}

	/** The range of the y axis, upwards. */
	abstract double[] yRange();

	/** Fills the cells of record i between x0 and x1. */
	abstract void drawRecord(Graphics g, int i, int x0, int x1);

	/** Where y lies and the value there in record i, as text. */
	abstract String valueAt(int i, int y);

	String caption() {
		return frame.title;
	}

	/** The record under x, or -1. */
	int recordAt(int x) {
		int w = getWidth() - LEFT - RIGHT;
		if (times == null || x < LEFT || x >= LEFT + w) {
			return -1;
		}
		// Multiplying before dividing keeps precision. Example: w = 800 with 10 records puts x =
		// LEFT + 85 in record 1.
		int i = (x - LEFT) * times.length / w;
		return times[i] == null ? -1 : i;
	}

	int toY(double v, double[] range) {
		int h = getHeight() - TOP - BOTTOM;
		// range[0] sits at the bottom and range[1] at the top, and the two ends must differ.
		// Example: h = 550 and range 0..10 put v = 5 at y = 300.
		return (int) Math.round(TOP + h - (v - range[0]) / (range[1] - range[0]) * h);
	}

	/**
	 * The inverse of toY, without rounding.
	 */
	double fromY(int y, double[] range) {
		int h = getHeight() - TOP - BOTTOM;
		return range[0] + (double) (TOP + h - y) / h * (range[1] - range[0]);
	}

	Color toColor(double v, double[] range, boolean log) {
		// On the log scale both range ends and v must be positive.
		double x = log ? Math.log(v / range[0]) / Math.log(range[1] / range[0])
				: (v - range[0]) / (range[1] - range[0]);
		// Values beyond the range (and NaN) take the end colours.
		x = x > 1 ? 1 : (x > 0 ? x : 0);
		// The hue runs from 0.67 (blue) at x = 0 to 0 (red) at x = 1.
		return Color.getHSBColor((float) (0.67 * (1 - x)), 1f, 1f);
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int w = getWidth() - LEFT - RIGHT, h = getHeight() - TOP - BOTTOM;
		g.setColor(Color.black);
		g.drawString(caption(), LEFT, TOP - 8);
		g.drawString(FC.DoubleToString(yRange()[1], 1, 1), 5, TOP + 5);
		g.drawString(FC.DoubleToString(yRange()[0], 1, 1), 5, TOP + h);
		g.drawString(yUnit, 5, TOP + h / 2);
		if (times != null && times.length > 0) {
			if (times[0] != null) {
				g.drawString(times[0].toFormatUT(OptionFrame.timeFormat), LEFT, TOP + h + 17);
			}
			if (times[times.length - 1] != null) {
				String s = times[times.length - 1].toFormatUT(OptionFrame.timeFormat);
				g.drawString(s, LEFT + w - g.getFontMetrics().stringWidth(s), TOP + h + 17);
			}
			// Clipped to the plot area, then translated back so drawRecord can work in panel
			// coordinates.
			Graphics gc = g.create(LEFT, TOP, w, h);
			gc.translate(-LEFT, -TOP);
			for (int i = 0; i < times.length; i++) {
				// Integer column edges touch without gaps. With w = 800 and 3 records the edges
				// fall at 0, 266, 533 and 800.
				drawRecord(gc, i, LEFT + i * w / times.length, LEFT + (i + 1) * w / times.length);
			}
			gc.dispose();
		}
		g.setColor(Color.black);
		g.drawRect(LEFT, TOP, w, h);
	}
}
