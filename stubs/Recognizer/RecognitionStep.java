/*
 * Replacement of the Recognizer framework's step: the contract a recognition step keeps with the
 * host (contents in and out, modes, stepping). The original's step registry, chaining and
 * parameter dialogs are left out.
 */
package Recognizer;

public abstract class RecognitionStep {
	public Object inputContent, outputContent;
	public boolean verboseOption, consoleMode, batchMode, stepMode;

	/** Clears the output; steps start from their input again. */
	public void startOver() {
		outputContent = null;
	}

	public abstract String getStepShortName();
	public abstract String getStepFullName();
	public abstract String getInputContentClassName();
	public abstract String getOutputContentClassName();
	public abstract void tuneParameters();
	public abstract void loadParameters();

	/** true while steps remain */
	public abstract boolean nextStep();
}
