/*
 * Runs two resonance detectors and their options handling against a synthetic plasmagram from
 * Plasmagrams.write. The detection tests walk a detector one step per nextStep call and check the
 * gyro and plasma frequencies it found. They then check that the line cells in layer 0 of
 * plasmagramData are first tagged with Float.MAX_VALUE and, after the last step, set to 0, while a
 * background cell stays in the noise band. The options tests arm a Swing timer before
 * tuneParameters, so that the dialog it shows gets edited and closed. They check that settings go
 * to, and come back from, an ini file named after the host path.
 */
package BraroNex;

import static org.junit.Assert.*;

import CORPRAL.PlasmagramContent;
import RpiLib.LocalPlasma;
import RpiLib.RpiLXX;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The detectors as the host (examples/ResonanceDetection) joins them. */
public class ResonanceDetectionTest {

    /**
     * Each test gets its own folder, removed afterwards, so plasmagram and ini files written by
     * one test are never seen by another.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * filterModel is static, so it outlives the test instance; putting it back to 0 after each
     * test keeps one test's value from changing the next.
     */
    @After public void noFilter() { SignatureFilter.filterModel = 0; }

    RpiLXX plasmagram() throws Exception {
        // Seed 7 fixes the gaussian noise, so every run sees the same amplitudes. The detectors
        // start from the file's fce and fpe, which are 5 and 6 percent off: 16.6*1.05 = 17.43 and
        // 42.3*1.06 = 44.84 kHz.
        return new RpiLXX(Plasmagrams.write(tmp.getRoot(), Plasmagrams.FH, Plasmagrams.FP, 7));
    }

    /**
     * The step reads its plasmagram through inputContent. With stepMode on, each nextStep call
     * advances a single step, which lets the tests assert between steps.
     */
    RS_RD_SignatureMatching signatureStep(RpiLXX LXX) {
        PlasmagramContent content = new PlasmagramContent();
        content.setPlasmagram(LXX);
        RS_RD_SignatureMatching step = new RS_RD_SignatureMatching();
        step.inputContent = content;
        step.stepMode = true;
        return step;
    }

    //Layer 0 at the lines of fH harmonics, fp and fT, ranges 0.15-0.3 Re, and a background cell
    static void assertLineCells(RpiLXX LXX, float expected) {
        // fT = sqrt(16.6² + 42.3²) = sqrt(275.56 + 1789.29) ≈ 45.44 kHz, the same upper hybrid
        // line Plasmagrams draws.
        double fT = Math.hypot(Plasmagrams.FH, Plasmagrams.FP);
        // These are the harmonics n*16.6 for n = 1..7 (7*16.6 = 116.2 is the last below the 121
        // kHz limit in Plasmagrams), plus fp and fT. Range indices 1..4 are 0.15..0.30 Re, since
        // range = 0.1 + j*0.05. The zero tolerance demands the exact tag value.
        for (double f : new double[] {16.6, 33.2, 49.8, 66.4, 83.0, 99.6, 116.2, Plasmagrams.FP, fT})
            for (int j=1; j<=4; j++)
                assertEquals(f + " kHz", expected, LXX.plasmagramData[LXX.preface.frequencyToIndex(f)][j][0], 0);
        // 25 kHz is more than 0.8 kHz from every line (the nearest are 16.6 and 33.2), so this
        // cell holds only 20 plus gaussian noise of sigma 2. The 10..30 band is five sigma each
        // side.
        float background = LXX.plasmagramData[LXX.preface.frequencyToIndex(25)][30][0];
        assertTrue(background > 10 && background < 30);
    }

    @Test public void signatureMatchingFindsFhFpThenTagsAndRemovesLines() throws Exception {
        RpiLXX LXX = plasmagram();
        RS_RD_SignatureMatching step = signatureStep(LXX);
        step.startOver();
        // After these six calls the lines are found and tagged but not yet removed, so the tagged
        // cells hold Float.MAX_VALUE.
        for (int call=1; call<=6; call++) assertTrue(step.nextStep());   //steps 1-7, tagging last
        LocalPlasma plasma = LXX.si.localPlasma;
        assertEquals(Plasmagrams.FH, plasma.gyroFrequency_kHz(), 0.5);    //one frequency step
        assertEquals(Plasmagrams.FP, plasma.plasmaFrequency_kHz(), 0.5);
        assertTrue(plasma.isVisible(1) && plasma.isVisible(7) && plasma.isVisible(32) && plasma.isVisible(33));
        assertLineCells(LXX, Float.MAX_VALUE);
        assertTrue(step.nextStep());
        // 2.0 Re is the sustain range Plasmagrams gives the first harmonic line (2.0/sqrt(1)).
        assertEquals(2.0, plasma.sustainRange_Re[1], 0.5);
        // The eighth call returns false and ends the run; only then are the tagged cells zeroed.
        assertFalse(step.nextStep());
        assertLineCells(LXX, 0);
    }

    @Test public void compositeFitFindsFhFpThenTagsAndRemovesLines() throws Exception {
        RpiLXX LXX = plasmagram();
        CompositeModelFit_RD detector = new CompositeModelFit_RD();
        detector.setLXX(LXX);
        detector.setCp(LXX.getControlPar());
        detector.setStepMode(true);
        detector.startOver();
        // Here nextStep returns false while steps remain and true on the last one, the reverse of
        // RS_RD_SignatureMatching. The tolerances below are the detector's own fit steps.
        for (int call=1; call<=3; call++) assertFalse(detector.nextStep(null));   //steps 1-4
        assertEquals(Plasmagrams.FH, LXX.si.localPlasma.gyroFrequency_kHz(), detector.fitStepGyro);
        assertEquals(Plasmagrams.FP, LXX.si.localPlasma.plasmaFrequency_kHz(), detector.fitStepPlasma);
        assertLineCells(LXX, Float.MAX_VALUE);
        assertFalse(detector.nextStep(null));
        // The sixth call returns true, and by then the tagged cells are set to 0.
        assertTrue(detector.nextStep(null));
        assertLineCells(LXX, 0);
    }

    //Presses the button of the options dialog once it shows, after edit
    static void press(String button, Consumer<SeparateModelsFit_Options> edit) {
        // The timer ticks every 50 ms on the event thread, so it keeps polling while
        // tuneParameters shows the dialog. It stops before editing, so a later tick can't edit or
        // click a second time.
        Timer timer = new Timer(50, null);
        timer.addActionListener(e -> {
            for (Window w : Window.getWindows())
                if (w instanceof SeparateModelsFit_Options && w.isShowing()) {
                    timer.stop();
                    edit.accept((SeparateModelsFit_Options) w);
                    find((Container) w, button).doClick();
                }
        });
        timer.start();
    }

    /**
     * Searches depth first and returns the first button whose text matches, or null. A match
     * inside a nested container is found twice: once to test for it and once to return it.
     */
    static AbstractButton find(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) return (AbstractButton) k;
            if (k instanceof Container && find((Container) k, text) != null) return find((Container) k, text);
        }
        return null;
    }

    @Test public void optionsDialogSetTakesAndSavesCancelChangesNothing() throws Exception {
        String host = new File(tmp.getRoot(), "h").getPath();
        File ini = new File(host + "_SeparateModelsFit.ini");
        CompositeModelFit_RD detector = new CompositeModelFit_RD();
        detector.setHostName(host);
        Consumer<SeparateModelsFit_Options> edit = d -> {
            d.ckbAllRanges.setSelected(true);
            d.tfUpperRange.setText("2.5");
            d.ckbStopAfterEachStep.setSelected(true);
            d.cbRepresentationCode.setSelectedIndex(3);
            d.cbGyroHarmonics.setSelectedIndex(0);
            d.tfGyroFitStep.setText("0.2");
            d.tfPlasmaFitStep.setText("0.1");
            d.ckbLowResolutionEffects.setSelected(false);
            d.tfMaxGyroHarmonics.setText("12");
            d.tfFreqIndexSeparation.setText("3");
            d.ckbShrinkToPeaks.setSelected(true);
        };
        // Cancel must write no ini and leave the defaults: upperCollapseRange 3.0, fitStepGyro
        // 0.3, maxGyroHarmonicsToCheck 30.
        press("Cancel", edit);
        detector.tuneParameters();
        assertFalse(ini.exists());
        assertFalse(detector.collapseAllRanges || detector.stopAfterEachStep || detector.shrinkToAmplitudePeaks);
        assertEquals(3.0, detector.upperCollapseRange, 0);
        assertEquals(0.3, detector.fitStepGyro, 0);
        assertEquals(30, detector.maxGyroHarmonicsToCheck);

        // The same edits with "Set options" must be taken and written to host +
        // "_SeparateModelsFit.ini".
        press("Set options", edit);
        detector.tuneParameters();
        assertTrue(ini.exists());
        assertTrue(detector.collapseAllRanges && detector.stopAfterEachStep && detector.shrinkToAmplitudePeaks);
        assertFalse(detector.resonanceSeparationRequired);
        assertEquals(2.5, detector.upperCollapseRange, 1e-6);
        assertEquals(3, detector.dataRepresentationCode);
        assertEquals(CompositeModelFit_RD.FITTING_ALGORITHM_FIXED_SUBSET, detector.fittingAlgorithm);
        assertEquals(0.2, detector.fitStepGyro, 0);
        assertEquals(0.1, detector.fitStepPlasma, 0);
        assertEquals(12, detector.maxGyroHarmonicsToCheck);
        assertEquals(3, detector.minFreqIndexSeparation);
    }

    /**
     * saveParameters writes the values under this host path, and setHostName on a fresh detector
     * reads them back. Host "k" has no file, so it keeps the defaults, among them
     * dataRepresentationCode 5.
     */
    @Test public void settingsAreKeptPerHost() throws Exception {
        String host = new File(tmp.getRoot(), "h").getPath();
        CompositeModelFit_RD saved = new CompositeModelFit_RD();
        saved.setHostName(host);
        saved.stopAfterEachStep = true;
        saved.upperCollapseRange = 2.25;
        saved.fitStepPlasma = 0.15;
        saved.dataRepresentationCode = 4;
        saved.minFreqIndexSeparation = 2;
        saved.shrinkToAmplitudePeaks = true;
        saved.saveParameters();

        CompositeModelFit_RD loaded = new CompositeModelFit_RD();
        loaded.setHostName(host);
        assertTrue(loaded.stopAfterEachStep && loaded.shrinkToAmplitudePeaks);
        assertEquals(2.25, loaded.upperCollapseRange, 0);
        assertEquals(0.15, loaded.fitStepPlasma, 0);
        assertEquals(4, loaded.dataRepresentationCode);
        assertEquals(2, loaded.minFreqIndexSeparation);

        CompositeModelFit_RD otherHost = new CompositeModelFit_RD();
        otherHost.setHostName(new File(tmp.getRoot(), "k").getPath());
        assertEquals(5, otherHost.dataRepresentationCode);
        assertFalse(otherHost.stopAfterEachStep);
    }

    @Test public void consoleStepModePrintsOneLinePerStep() throws Exception {
        RS_RD_SignatureMatching step = signatureStep(plasmagram());
        step.verboseOption = step.consoleMode = true;
        step.startOver();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Autoflush sends each println to the buffer at once, so the line count checked after each
        // call is current.
        System.setOut(new PrintStream(out, true));
        int calls = 0;
        try {
            while (step.nextStep()) assertEquals(++calls, out.toString().split("\n").length);
        } finally {
            System.setOut(console);
        }
        String[] lines = out.toString().split("\n");
        // Seven nextStep calls return true, each printing one line.
        assertEquals(7, lines.length);
        assertEquals("Valid intervals found", lines[0]);
        assertEquals("Signatures marked", lines[2]);
        assertTrue(lines[3].startsWith("fH=") && lines[4].contains(" fp=") && lines[4].contains(" fT="));
        assertEquals("Resonances localized", lines[6]);
    }
}
