package PeltaTo;

import DigisondeLib.SourcesList;

import General.FC;

import Graph.Draw;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Base of the viewer's result frames: a control bar, the data as an image and as text, and a
 * status line. getData() fills canvas and taTextPresentation from all records of sl.
 */
public abstract class TXToutFrame extends JFrame {

	/**
	 * The order is that of cbProfile and of btnProfileSelected.
	 */
	public static final String[] DATA_TYPE_NAMES = {"True height", "Virtual height", "Amplitude",
			"Doppler", "Precision group height"};

	SAOX_Frame mf;
	SourcesList sl;
	String title;
	GraphImage canvas;
	// True while the frame is built, so that setting its controls reads no data.
	boolean initForm = true;
	int btnProfileSelected = 0;
	// Each record is read with its own scaler.
	int scalerID = 0;
	boolean useSelectedScaler = false;

	// Kept for the image: log colour scale, first and second value range.
	boolean logScale;
	double firstRange[] = new double[2];
	double secondRange[] = new double[2];

	JPanel pnlControls = new JPanel();
	// Empty: neither frame has frequency range controls of its own.
	JPanel pnlFreqRange = new JPanel();
	JPanel pnlStep = new JPanel();
	JPanel pnlForGraphCanvas = new JPanel(new BorderLayout());
	JComboBox<String> cbProfile = new JComboBox<>(DATA_TYPE_NAMES);
	JCheckBox ckbShowCScore = new JCheckBox("C-score");
	JCheckBox ckbShowQD = new JCheckBox("QD");
	JCheckBox ckbShowStatistics = new JCheckBox("Statistics");
	JCheckBox ckbShowHeader = new JCheckBox("Header");
	JTextField tfStepFrom = new JTextField(4);
	JTextField tfStepTo = new JTextField(4);
	JTextField tfStepStep = new JTextField(4);
	JButton btnRefresh = new JButton("Refresh");
	JTextArea taTextPresentation = new JTextArea();
	JLabel lblStatus = new JLabel(" ");

	public abstract void getData();

	/**
	 * title must be set before this call.
	 */
	void guiInit() {
		setTitle(title);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pnlStep.add(new JLabel("From"));
		pnlStep.add(tfStepFrom);
		pnlStep.add(new JLabel("To"));
		pnlStep.add(tfStepTo);
		pnlStep.add(new JLabel("Step, MHz"));
		pnlStep.add(tfStepStep);
		pnlControls.add(cbProfile);
		pnlControls.add(pnlFreqRange);
		pnlControls.add(pnlStep);
		pnlControls.add(ckbShowCScore);
		pnlControls.add(ckbShowQD);
		pnlControls.add(ckbShowStatistics);
		pnlControls.add(ckbShowHeader);
		pnlControls.add(btnRefresh);
		// The combo box can fire while the frame is built. refresh() ignores that until initForm
		// is false.
		cbProfile.addActionListener(e -> refresh());
		btnRefresh.addActionListener(e -> refresh());

		taTextPresentation.setEditable(false);
		taTextPresentation.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		JTabbedPane tabs = new JTabbedPane();
		tabs.add("Image", pnlForGraphCanvas);
		tabs.add("Text", new JScrollPane(taTextPresentation));
		getContentPane().add(pnlControls, BorderLayout.NORTH);
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(lblStatus, BorderLayout.SOUTH);
	}

	void initFrameSizePosition() {
		setSize(900, 600);
		Draw.centerPosition(this, mf);
	}

	void setAllGraphParameters(boolean log, String first1, String first2, String second1, String second2) {
		logScale = log;
		// The ends of each range must differ, because toY and toColor divide by their difference.
		firstRange[0] = FC.StringToDouble(first1, 0, 0);
		firstRange[1] = FC.StringToDouble(first2, 0, 1);
		secondRange[0] = FC.StringToDouble(second1, 0, 0);
		secondRange[1] = FC.StringToDouble(second2, 0, 1);
	}

	void refresh() {
		if (!initForm) {
			getData();
			canvas.repaint();
		}
	}

	void canvas_mouseMoved(MouseEvent e) {
		int i = canvas.recordAt(e.getX());
		if (i < 0) {
			lblStatus.setText(" ");
		} else {
			// recordAt returns -1 for a null time, so times[i] is set here.
			lblStatus.setText(canvas.times[i].toFormatUT(OptionFrame.timeFormat) + "   " + canvas.valueAt(i, e.getY()));
		}
	}

	// The record under the pointer becomes the main window's selection, which reads it.
	void canvas_mouseClicked(MouseEvent e) {
		int i = canvas.recordAt(e.getX());
		if (i >= 0) {
			// Record i of the canvas is taken as entry i of the main window's list. The selection
			// fires readSelectedRecord there.
			mf.cbRecord.setSelectedIndex(i);
		}
	}
}
