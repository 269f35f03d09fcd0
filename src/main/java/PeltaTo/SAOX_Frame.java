/*
 * Builds the viewer's main window: it reads every SAO file named on the command line into one
 * sources list, offers the list's records in a combo box, and reads whichever record is selected.
 * The View menu opens a contour or auroral dynagram frame, which gathers its data from the same
 * list before it is shown. A file or record that fails to read is reported in an error dialog and
 * skipped.
 */
package PeltaTo;

import DigisondeLib.BadDigisondeFileException;
import DigisondeLib.SourcesList;

import Graph.Draw;

import java.awt.BorderLayout;
import java.io.IOException;
import java.sql.SQLException;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The viewer's main window: the records of the SAO files named on the command line, one of them
 * current, and the menu of frames over all records.
 */
public class SAOX_Frame extends JFrame {

	public SourcesList SL = new SourcesList("PeltaTo");
	/**
	 * The combo box lists the records of SL, so its selected index is the record index passed to
	 * readRecord().
	 */
	ComboBoxDataModel recordModel = new ComboBoxDataModel(SL);
	JComboBox cbRecord = new JComboBox(recordModel);

	public SAOX_Frame(String[] files) {
		super("PeltaTo");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		JMenuItem miContour = new JMenuItem("Contour");
		// A new frame opens on each click.
		miContour.addActionListener(e -> openFrame(new ContourFrame(this, "Contour")));
		JMenuItem miAuroral = new JMenuItem("Auroral dynagram");
		miAuroral.addActionListener(e -> openFrame(new AuroralDynagramFrame(this, "Auroral dynagram")));
		JMenu menu = new JMenu("View");
		menu.add(miContour);
		menu.add(miAuroral);
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(menu);
		setJMenuBar(menuBar);

		JPanel pnlRecord = new JPanel();
		pnlRecord.add(new JLabel("Record"));
		pnlRecord.add(cbRecord);
		getContentPane().add(pnlRecord, BorderLayout.CENTER);
		cbRecord.addActionListener(e -> readSelectedRecord());

		for (String file : files) {
			try {
				SL.readFile(file, this, true);
			} catch (IOException | BadDigisondeFileException ex) {
				showMessage("Can't read " + file + ": " + ex.getMessage());
			}
		}
		// Selects the first record, which reads it.
		recordModel.dataChanged();
		pack();
		Draw.centerPosition(this, null);
	}

	/**
	 * getData() runs before the frame is shown, so the frame appears already filled.
	 */
	void openFrame(TXToutFrame frame) {
		frame.getData();
		frame.setVisible(true);
	}

	void readSelectedRecord() {
		int i = cbRecord.getSelectedIndex();
		// The index is -1 when no record is selected.
		if (i >= 0) {
			try {
				SL.readRecord(i, 0);
			} catch (IOException | SQLException | BadDigisondeFileException ex) {
				showMessage("Can't read record " + SL.getTimeString(i) + ": " + ex.getMessage());
			}
		}
	}

	void showMessage(String text) {
		JOptionPane.showMessageDialog(this, text, "PeltaTo", JOptionPane.ERROR_MESSAGE);
	}

	public static void main(String[] args) {
		// The window is built and shown on the Swing event thread.
		SwingUtilities.invokeLater(() -> new SAOX_Frame(args).setVisible(true));
	}
}
