package PeltaTo;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Profiles of all records over time: getData() fills fullProfileData (one entry per record) and
 * canvas.times.
 */
public abstract class DynagramFrame extends TXToutFrame {

	FullProfileData fullProfileData[];

	/**
	 * mf, sl and title must be set before guiInit, which uses the title. The canvas needs the
	 * panels that guiInit lays out.
	 */
	public DynagramFrame(SAOX_Frame frame, String title) {
		mf = frame;
		sl = mf.SL;
		this.title = title;
		guiInit();
		canvas = new DynagramImage(this);
		canvas.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				canvas_mouseClicked(e);
			}
		});
		canvas.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
				canvas_mouseMoved(e);
			}
		});
		pnlForGraphCanvas.add(canvas, BorderLayout.CENTER);

		// The frame is sized and centred over the main window only after mf is set.
		initFrameSizePosition();

		// One kind of data and no frequency grid: Refresh is the only control.
		cbProfile.setVisible(false);
		pnlStep.setVisible(false);
		ckbShowCScore.setVisible(false);
		ckbShowQD.setVisible(false);
		ckbShowStatistics.setVisible(false);
		ckbShowHeader.setVisible(false);
		// Only from here on do control changes and Refresh read data through refresh().
		initForm = false;
	}
}
