// An example of the host program's part for the resonance detectors of package BraroNex: it loads
// one plasmagram file, runs one detector on it and prints what was found. With -v the steps are
// shown one at a time, drawn over the plasmagram in a window when there is a display (a click on
// the plasmagram runs the next step), else as one line each on the console. The host's browsing,
// archives and chain of recognition steps are left out.
//   ResonanceDetection <plasmagram file> signature|composite [-v] [--options]

import BraroNex.CompositeModelFit_RD;
import BraroNex.PlasmagramContentWithRD_SM;
import BraroNex.RS_RD_SignatureMatching;
import CORPRAL.PlasmagramContent;
import General.FC;
import General.WaitWindow;
import RpiLib.LocalPlasma;
import RpiLib.PlasmagramImage;
import RpiLib.RpiLXX;

import java.awt.GraphicsEnvironment;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

import javax.swing.JFrame;

public class ResonanceDetection {

    public static void main(String[] args) throws Exception {
        // Flags are the arguments after the first two; Math.min keeps subList from failing when
        // fewer than two are given, e.g. one argument gives subList(1, 1), an empty list.
        List<String> flags = Arrays.asList(args).subList(Math.min(2, args.length), args.length);
        // Any flag other than -v or --options fails the check; flags may come in any order or
        // repeat, and a missing or unknown detector name fails it too.
        if (args.length < 2 || !args[1].matches("signature|composite") || !List.of("-v", "--options").containsAll(flags)) {
            System.err.println("usage: ResonanceDetection <plasmagram file> signature|composite [-v] [--options]");
            System.exit(1);
        }
        boolean verbose = flags.contains("-v");
        RpiLXX LXX = new RpiLXX(args[0]);

        // Without a display, -v still runs step by step but reports each step on the console
        // instead of drawing it.
        boolean window = verbose && !GraphicsEnvironment.isHeadless();
        JFrame frame = null;
        PlasmagramImage image = null;
        WaitWindow waitWindow = null;
        // Starts with no permits: each click adds one and each step waits for one, so clicks made
        // ahead of time let that many steps pass without waiting.
        Semaphore clicks = new Semaphore(0);
        if (window) {
            image = new PlasmagramImage(LXX);
            image.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) { clicks.release(); }
            });
            frame = new JFrame(args[0] + ": click the plasmagram for the next step");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(image);
            frame.pack();
            frame.setVisible(true);
            waitWindow = new WaitWindow(frame, "Resonance detection");
            waitWindow.setVisible(true);
        }

        String hostName = InetAddress.getLocalHost().getHostName();
        if (args[1].equals("signature")) {
            PlasmagramContent content = new PlasmagramContent();
            content.setPlasmagram(LXX);
            RS_RD_SignatureMatching step = new RS_RD_SignatureMatching();
            step.inputContent = content;
            // -v turns on both verbose output and stepping; console mode is taken whenever there
            // is no window.
            step.verboseOption = step.stepMode = verbose;
            step.consoleMode = !window;
            step.startOver();
            PlasmagramContentWithRD_SM output = (PlasmagramContentWithRD_SM) step.outputContent;
            // The display and host name go to the output's detector after startOver() and before
            // the first nextStep().
            output.braroNex.plasmagramImage = image;
            output.braroNex.hostFrame = frame;
            output.braroNex.setHostName(hostName);
            // Here nextStep() returning true means another step ran; n counts the steps, and the
            // bar shows n / 8, e.g. 0.5 after the fourth step.
            for (int n = 1; step.nextStep(); n++) {
                if (window) {
                    waitWindow.setProgressBarValue(n / 8.0);
                    clicks.acquire();
                }
            }
        } else {
            CompositeModelFit_RD detector = new CompositeModelFit_RD();
            detector.plasmagramImage = image;
            detector.hostFrame = frame;
            detector.setHostName(hostName);
            // Only the composite detector acts on --options.
            if (flags.contains("--options")) detector.tuneParameters();
            detector.setVerboseOption(verbose);
            detector.setConsoleMode(!window);
            if (verbose) detector.setStepMode(true);
            detector.setLXX(LXX);
            detector.setCp(LXX.getControlPar());
            detector.startOver();
            // This nextStep() returns true when done, so the loop waits for a click after each
            // unfinished step; waitWindow is null when there is no window.
            while (!detector.nextStep(waitWindow)) {
                if (window) clicks.acquire();
            }
        }

        if (window) {
            waitWindow.dispose();
            image.draw("Resonances removed");
            frame.setTitle(args[0] + ": done, close the window to end");
        }
        LocalPlasma plasma = LXX.si.localPlasma;
        System.out.println("fH=" + FC.DoubleToString(plasma.gyroFrequency_kHz(), 7, 3)
                + " fp=" + FC.DoubleToString(plasma.plasmaFrequency_kHz(), 7, 3)
                + " fT=" + FC.DoubleToString(plasma.upperHybridFrequency_kHz(), 7, 3));
        String[] names = {"fz", "fp", "fT", "fx"};
        for (int i = 1; i < LocalPlasma.MAX_RESONANCES; i++) {
            if (plasma.isVisible(i)) {
                // Indexes 1 to 30 are named i followed by fH, e.g. 3fH; indexes 31 to 34 take the
                // names array, e.g. 32 gives fp; higher ones get fQ plus i - 33, e.g. 35 gives
                // fQ2; index 0 is never printed.
                String name = i <= 30 ? i + "fH" : i <= 34 ? names[i - 31] : "fQ" + (i - 33);
                double sustain = plasma.sustainRange_Re[i];
                // The sustain range is printed only when it is positive.
                System.out.println(FC.padLeft(name, 5) + FC.DoubleToString(plasma.frequency_kHz(i), 9, 3) + " kHz"
                        + (sustain > 0 ? ", sustained to " + FC.DoubleToString(sustain, 4, 2) + " Re" : ""));
            }
        }
    }
}
