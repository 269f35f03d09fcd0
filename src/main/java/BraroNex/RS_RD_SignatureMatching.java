/*
 * Wraps the signature matching resonance detector as a recognition step that takes and yields
 * plasmagram content. startOver builds a fresh content object around the input plasmagram, passes
 * it the step's verbose, console and batch modes, and publishes it as the output. Each later
 * nextStep call hands the current step mode to the detector and advances it once. startOver must
 * run before nextStep, because the content field is only set there.
 */
package BraroNex;

import CORPRAL.PlasmagramContent;

import Recognizer.RecognitionStep;

import RpiLib.RpiLXX;

public class RS_RD_SignatureMatching extends RecognitionStep {

    /**
     * Null until startOver; the same object becomes outputContent, so the detector's progress
     * shows in the step's output.
     */
    PlasmagramContentWithRD_SM plasmagramContent;

    // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .
    public String getStepShortName () { return "BraroNex_SignatureMatching"; }

    // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .
    public String getStepFullName () { return "Process with Signature Matching Resonance Detector"; }

    // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .
    public String getInputContentClassName () { return "CORPRAL.PlasmagramContent"; }

    // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .
    public String getOutputContentClassName () { return "CORPRAL.PlasmagramContent"; }

    // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .
    public void tuneParameters () {
    }

    // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .
    public void loadParameters () {
    }

    // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .
    public void startOver() {
        super.startOver();

        plasmagramContent = new PlasmagramContentWithRD_SM();
        // The cast relies on the input being a PlasmagramContent, the class this step declares as
        // its input.
        RpiLXX LXX = ((PlasmagramContent) inputContent).getPlasmagram();
        // The control parameters come from the plasmagram itself, so the detector and the
        // plasmagram always share one source.
        plasmagramContent.setPlasmagram ( LXX.getControlPar(), LXX );
        plasmagramContent.braroNex.startOver();
        plasmagramContent.braroNex.setVerboseOption(verboseOption);
        plasmagramContent.braroNex.setConsoleMode(consoleMode);
        plasmagramContent.braroNex.setBatchMode(batchMode);

        outputContent = plasmagramContent;
    }

  // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .
    public boolean nextStep() {
        // Refreshed on every call, so a step mode changed between calls takes effect on the next
        // advance.
        plasmagramContent.braroNex.setStepMode ( stepMode );
        // The detector is called with no argument, and its result is inverted before it is
        // returned.
        return ! plasmagramContent.braroNex.nextStep(null);
    }
}
