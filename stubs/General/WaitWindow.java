/*
 * Replacement of the General library's progress window: a small non-modal window with a text and
 * a progress bar. Cancelling of the original is left out.
 */
package General;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

import Graph.Draw;

public class WaitWindow extends JDialog {
	private final JProgressBar progressBar = new JProgressBar(0, 100);

	public WaitWindow(Frame owner, String text) {
		super(owner, text, false);
		getContentPane().add(new JLabel(text, SwingConstants.CENTER), BorderLayout.CENTER);
		getContentPane().add(progressBar, BorderLayout.SOUTH);
		setSize(360, 90);
		Draw.centerPosition(this, owner);
	}

	/** value from 0 to 1 */
	public void setProgressBarValue(double value) {
		progressBar.setValue((int) Math.round(value * 100));
	}
}
