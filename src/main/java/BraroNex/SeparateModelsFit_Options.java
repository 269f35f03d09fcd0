/*
 * Builds a modal options dialog for the resonance detector. A ten-row, two-column grid pairs each
 * caption label with its control, and the Set options and Cancel buttons sit below it. Button and
 * checkbox events reach this dialog through small adapter objects that call its package-level
 * handlers. Because the dialog is modal, showing it blocks the caller. Both buttons hide it, but
 * only Set options raises the ok flag, so afterwards the caller can check ok and then read the
 * widgets, which stay package-visible.
 */
package BraroNex;

import Graph.Draw;

import RpiLib.RepresentationCodes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

//=========================================================================

public class SeparateModelsFit_Options extends JDialog  {
    /**
     * Raised only by Set options; Cancel hides the dialog and leaves the flag as it was.
     */
    boolean ok = false;

    private javax.swing.border.Border emptyBorder =
            BorderFactory.createEmptyBorder(5, 2, 5, 2);

    private javax.swing.border.Border
            insetBorder = BorderFactory.createLineBorder(new Color(0xccccccc), 4),
            lineBorder = BorderFactory.createLineBorder(Color.black, 1);

    private BorderLayout borderLayout1 = new BorderLayout();
    private GridLayout gridLayout1 = new GridLayout();
    private JPanel pnlOptions = new JPanel();
    private JPanel pnlButtons = new JPanel();
    private JButton btnSetOptions = new JButton();
    private JButton btnCancel = new JButton();
    JLabel lblFilter = new JLabel();
    JPanel pnlFilter = new JPanel();
    JComboBox cbFilter = new JComboBox();
    JLabel lblGyroHarmonics = new JLabel();
    JPanel pnlGyroHarmonics = new JPanel();
    JComboBox cbGyroHarmonics = new JComboBox();
    JLabel lblUpperRange = new JLabel();
    JPanel pnlUpperRange = new JPanel();
    JLabel lblLessThan = new JLabel();
    JTextField tfUpperRange = new JTextField();
    JLabel lblReOr = new JLabel();
    JCheckBox ckbAllRanges = new JCheckBox();
    JLabel lblStopEachStep = new JLabel();
    JCheckBox ckbStopAfterEachStep = new JCheckBox();
    JLabel lblFitStepping = new JLabel();
    JPanel pnlGyroFitStep = new JPanel();
    JTextField tfGyroFitStep = new JTextField();
    JLabel lblKhz = new JLabel();
    JLabel lblPlasmaFitStepping = new JLabel();
    JPanel pnlPlasmaFitStep = new JPanel();
    JTextField tfPlasmaFitStep = new JTextField();
    JLabel lblKhz2 = new JLabel();
    JLabel lblRepresentationCode = new JLabel();
    JPanel pnlRepresentationCode = new JPanel();
    JComboBox cbRepresentationCode = new JComboBox();
    JLabel lResolution = new JLabel();
    JPanel pnlLowResolution = new JPanel();
    JCheckBox ckbLowResolutionEffects = new JCheckBox();
    JLabel lbFreqSeparation = new JLabel();
    JTextField tfMaxGyroHarmonics = new JTextField();
    JLabel lPeakOnly = new JLabel();
    JPanel pnlShrinkToPeaks = new JPanel();
    JCheckBox ckbShrinkToPeaks = new JCheckBox();
    JLabel lbMaxHarmonics = new JLabel();
    JPanel pnlMaxGyroHarmonics = new JPanel();
    JTextField tfFreqIndexSeparation = new JTextField();

    //==================================================================
    public SeparateModelsFit_Options() {
        // Delegates with a null owner frame.
        this(null);
    }
    //==================================================================
    public SeparateModelsFit_Options(Frame frame) {
        // The third argument, true, makes the dialog modal, so showing it blocks the caller until
        // a button hides it.
        super(frame, "Resonance Detector Options", true);
        try {
            jbInit();
            // pack has to follow jbInit so the window is sized from the preferred sizes set there,
            // such as the 490 by 314 options panel.
            pack();
            Draw.centerPosition(this, frame);
        }
        catch(Exception ex) {
            // Any exception from building, packing or positioning is printed and swallowed, so
            // construction still succeeds with a possibly incomplete dialog.
            ex.printStackTrace();
        }
    }


    //==================================================================
    void jbInit() throws Exception {

        getContentPane().setLayout(borderLayout1);
        pnlOptions.setLayout(gridLayout1);
        pnlOptions.setPreferredSize(new Dimension(490, 314));
        // The inset border frames only the options grid, not the button row.
        pnlOptions.setBorder(insetBorder);
        btnSetOptions.setText("Set options");
        btnSetOptions.addActionListener(
            new RD_Options_btnSetOptions_actionAdapter(this));
        btnCancel.setText("Cancel");
        lblStopEachStep.setText("Stop after each processing step");
        ckbStopAfterEachStep.setHorizontalAlignment(SwingConstants.CENTER);
        lblFilter.setText("Filter");
        cbFilter.setPreferredSize(new Dimension(180, 20));
        // Item order sets the combo index: 0 is None and 1 is the ridge filter.
        cbFilter.addItem("None");
        cbFilter.addItem("Siburana-Vilanova Ridge Filter");
        lblGyroHarmonics.setText("Selecting Gyro harmonics");
        cbGyroHarmonics.setPreferredSize(new Dimension(180, 20));
        // Index 0 keeps a subset within the plasmagram, and index 1 fits all harmonics on average.
        cbGyroHarmonics.addItem("Subset always within plasmagram");
        cbGyroHarmonics.addItem("All harmonics, average fit");
        lblUpperRange.setText("Upper Range for Range Collapsing");
        lblLessThan.setText("< ");
        tfUpperRange.setPreferredSize(new Dimension(30, 19));
        // The text fields start with default strings: 3.0 here, 0.300 kHz for both fit steps, 5
        // for index separation and 30 for the harmonic limit.
        tfUpperRange.setText("3.0");
        lblReOr.setText("Re, or ");
        ckbAllRanges.setText("All ranges");
        lPeakOnly.setText("Shrink to amplitude peaks");
        lblFitStepping.setText("GyroFrequency Fit Stepping");
        tfGyroFitStep.setPreferredSize(new Dimension(40, 19));
        tfGyroFitStep.setText("0.300");
        lblKhz.setText("kHz");
        lblPlasmaFitStepping.setText("Plasma Frequency Fit Stepping");
        tfPlasmaFitStep.setPreferredSize(new Dimension(40, 19));
        tfPlasmaFitStep.setText("0.300");
        lblKhz2.setText("kHz");
        lResolution.setText("Cut harmonics if low frequency resolution");
        lbFreqSeparation.setText(" freq separation [indeces], at least");
        tfFreqIndexSeparation.setPreferredSize(new Dimension(25, 19));
        tfFreqIndexSeparation.setText("5");
        lbMaxHarmonics.setText("Do not test harmonics above");
        tfMaxGyroHarmonics.setPreferredSize(new Dimension(25, 19));
        tfMaxGyroHarmonics.setText("30");
        lblRepresentationCode.setText("Representation Code");
        cbRepresentationCode.setPreferredSize(new Dimension(180, 20));

        // Fills the combo in array order, so selected index i matches RepresentationCodes.name[i].
        for (int i= 0; i<RepresentationCodes.name.length; ++i)
            cbRepresentationCode.addItem(RepresentationCodes.name[i]);

        ckbAllRanges.addActionListener(
            new Options_ckbAllRanges_actionAdapter(this));
        // Ten rows by two columns gives twenty cells, exactly the ten label and control pairs
        // added below. An added option needs another row here, or GridLayout will grow extra
        // columns to fit it.
        gridLayout1.setRows(10);
        gridLayout1.setColumns(2);
        btnCancel.addActionListener(
            new Options_btnCancel_actionAdapter(this));
        // The options grid takes the north of the content pane and the buttons the south.
        getContentPane().add(pnlOptions, BorderLayout.NORTH);
        getContentPane().add(pnlButtons, BorderLayout.SOUTH);
        pnlButtons.add(btnSetOptions, null);
        pnlButtons.add(btnCancel, null);

        // Each compound control gets its own inner panel so that its parts still fill exactly one
        // grid cell, keeping the count at twenty.
        pnlFilter.add(cbFilter, null);
        pnlGyroHarmonics.add(cbGyroHarmonics, null);
        pnlUpperRange.add(lblLessThan, null);
        pnlUpperRange.add(tfUpperRange, null);
        pnlUpperRange.add(lblReOr, null);
        pnlUpperRange.add(ckbAllRanges, null);
        pnlGyroFitStep.add(tfGyroFitStep, null);
        pnlGyroFitStep.add(lblKhz, null);
        pnlPlasmaFitStep.add(tfPlasmaFitStep, null);
        pnlPlasmaFitStep.add(lblKhz2, null);
        pnlMaxGyroHarmonics.add(tfMaxGyroHarmonics, null);
        pnlShrinkToPeaks.add(ckbShrinkToPeaks, null);
        pnlRepresentationCode.add(cbRepresentationCode, null);
        pnlLowResolution.add(ckbLowResolutionEffects, null);
        pnlLowResolution.add(lbFreqSeparation, null);
        pnlLowResolution.add(tfFreqIndexSeparation, null);

        // Add order sets the screen order: GridLayout fills row by row, so each label lands in the
        // left cell and the control added after it in the right.
        pnlOptions.add(lblStopEachStep, null);
        pnlOptions.add(ckbStopAfterEachStep, null);
        pnlOptions.add(lblRepresentationCode, null);
        pnlOptions.add(pnlRepresentationCode, null);
        pnlOptions.add(lblFilter, null);
        pnlOptions.add(pnlFilter, null);
        pnlOptions.add(lblGyroHarmonics, null);
        pnlOptions.add(pnlGyroHarmonics, null);
        pnlOptions.add(lResolution, null);
        pnlOptions.add(pnlLowResolution, null);
        pnlOptions.add(lbMaxHarmonics, null);
        pnlOptions.add(pnlMaxGyroHarmonics, null);
        pnlOptions.add(lblUpperRange, null);
        pnlOptions.add(pnlUpperRange, null);
        pnlOptions.add(lPeakOnly, null);
        pnlOptions.add(pnlShrinkToPeaks, null);
        pnlOptions.add(lblFitStepping, null);
        pnlOptions.add(pnlGyroFitStep, null);
        pnlOptions.add(lblPlasmaFitStepping, null);
        pnlOptions.add(pnlPlasmaFitStep, null);
    }

    //==================================================================
    void btnCancel_actionPerformed(ActionEvent e) {
        // Hides without setting ok, so the caller sees a cancel.
        setVisible(false);
    }

    //==================================================================
    void btnSetOptions_actionPerformed(ActionEvent e) {
        // Set before hiding so the flag is already true when the modal call that showed the dialog
        // returns to the caller.
        ok = true;
        setVisible(false);
    }

    //==================================================================
    void ckbAllRanges_actionPerformed(ActionEvent e) {
    }
}
