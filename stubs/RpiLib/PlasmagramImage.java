/*
 * Replacement of the RpiLib plasmagram renderer: a panel over one RpiLXX that paints layer 0 as
 * grey cells (frequency across, range down), tagged cells in colour, a title, and the marks and
 * profile the detectors draw over it. The original's axes, colour legends, zoom and printing are
 * left out.
 */
package RpiLib;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class PlasmagramImage extends JPanel {
	private static final int MARGIN = 30;
	private final RpiLXX LXX;
	private final List<Object[]> marks = new ArrayList<>(); // {Color, int[] {freqIndex, rangeIndex, w, h}}
	private String title = "";
	private double[] profile;
	private float min, max;

	public PlasmagramImage(RpiLXX LXX) {
		this.LXX = LXX;
		setBackground(Color.white);
		setPreferredSize(new Dimension(900, 520));
		setOptimalColorLegend();
	}

	/** Grey scale from the least to the largest layer 0 amplitude, tags left out. */
	public void setOptimalColorLegend() {
		min = Float.MAX_VALUE;
		max = -Float.MAX_VALUE;
		for (float[][] scan : LXX.plasmagramData) {
			for (float[] cell : scan) {
				if (cell[0] == Float.MAX_VALUE) continue;
				min = Math.min(min, cell[0]);
				max = Math.max(max, cell[0]);
			}
		}
		repaint();
	}

	public int physicalToAxisXpos(float kHz) {
		double f0 = LXX.preface.indexToFrequency(0), f1 = LXX.preface.indexToFrequency(LXX.preface.totalFreqs() - 1);
		return MARGIN + (int) Math.round((kHz - f0) / (f1 - f0) * (getWidth() - 2 * MARGIN));
	}

	private int rangeToAxisYpos(double rangeIndex) {
		return 2 * MARGIN + (int) Math.round(rangeIndex * (getHeight() - 3 * MARGIN) / LXX.preface.totalRanges());
	}

	/** A rectangle of w x h pixels centred on the cell, in the foreground colour, kept until the next draw. */
	public void fillRect(int freqIndex, int rangeIndex, int w, int h) {
		synchronized (marks) {
			marks.add(new Object[] {getForeground(), new int[] {freqIndex, rangeIndex, w, h}});
		}
		repaint();
	}

	public void drawProfile(double[] profile) {
		this.profile = profile.clone();
		repaint();
	}

	/** A new picture of the current data under the title. */
	public void draw(String title) {
		synchronized (marks) {
			marks.clear();
		}
		this.title = title;
		profile = null;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int nF = LXX.preface.totalFreqs(), nR = LXX.preface.totalRanges();
		int w = (getWidth() - 2 * MARGIN) / nF + 1, h = rangeToAxisYpos(1) - rangeToAxisYpos(0) + 1;
		for (int i = 0; i < nF; i++) {
			int x = physicalToAxisXpos((float) LXX.preface.indexToFrequency(i)) - w / 2;
			for (int j = 0; j < nR; j++) {
				float a = LXX.plasmagramData[i][j][0];
				int grey = max > min ? (int) (255 * (a - min) / (max - min)) : 0;
				grey = Math.max(0, Math.min(255, grey));
				g.setColor(a == Float.MAX_VALUE ? Color.magenta : new Color(grey, grey, grey));
				g.fillRect(x, rangeToAxisYpos(j), w, h);
			}
		}
		g.setColor(Color.black);
		g.drawString(title, MARGIN, MARGIN);
		g.drawString(LXX.preface.indexToFrequency(0) + " kHz", MARGIN, getHeight() - MARGIN / 3);
		g.drawString(LXX.preface.indexToFrequency(nF - 1) + " kHz", getWidth() - 3 * MARGIN, getHeight() - MARGIN / 3);
		synchronized (marks) {
			for (Object[] m : marks) {
				int[] r = (int[]) m[1];
				g.setColor((Color) m[0]);
				g.fillRect(physicalToAxisXpos((float) LXX.preface.indexToFrequency(r[0])) - r[2] / 2,
						rangeToAxisYpos(r[1] + 0.5) - r[3] / 2, r[2], r[3]);
			}
		}
		double[] p = profile;
		if (p == null) return;
		double top = 0;
		for (double v : p) top = Math.max(top, v);
		g.setColor(Color.yellow);
		for (int i = 1; i < nF && top > 0; i++) {
			g.drawLine(physicalToAxisXpos((float) LXX.preface.indexToFrequency(i - 1)), rangeToAxisYpos(nR * (1 - p[i - 1] / top)),
					physicalToAxisXpos((float) LXX.preface.indexToFrequency(i)), rangeToAxisYpos(nR * (1 - p[i] / top)));
		}
	}
}
