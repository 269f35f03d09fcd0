package BraroNex;

import General.ApplicationProperties;
import General.ParamDesc;
import General.WaitWindow;

import RpiLib.BandFinder;
import RpiLib.LocalPlasma;
import RpiLib.PlasmagramImage;
import RpiLib.RPI_ControlPar;
import RpiLib.RepresentationCodes;
import RpiLib.RpiLXX;

import java.awt.Frame;

/**
 * Base of the resonance detectors: the plasmagram, the step state, the display in verbose step
 * mode and the tagging, localizing and removal of resonances that both detectors share. The
 * detectors add their own steps, settings and fit.
 */
public abstract class BraroNex_2 {

    public static final double NARROW_RESONANCE_BAND_KHZ = 1.0;
    public static final double WIDE_RESONANCE_BAND_KHZ   = 5.0;

    RpiLXX LXX;
    RPI_ControlPar cp;

    int stepNumber = 1;
    boolean verboseOption, consoleMode, batchMode;
    boolean stopAfterEachStep = false;
    boolean removeResonances = true;
    int removalRepresentationCode = 2;   //a3
    int chosenAntenna;

    public PlasmagramImage plasmagramImage;   //set by the host for verbose step mode
    public Frame hostFrame;                   //owner of the options dialog

    SignatureFilter signatureFilter = new SignatureFilter();
    DifferentialHistogramSignatureDetector signatureDetector = new DifferentialHistogramSignatureDetector();
    BandFinder narrowFreqBand, wideFreqBand;

    int totalFrequencies, totalRanges;
    int indexStartLookingRange;           //the transmitter ranges are left out
    double startFreq, stopFreq;           //kHz, ends of the sounding
    double[] oneFreqScan;
    int[]    peak;
    float[]  contrast;
    int indexFirstResonanceRange, indexLastResonanceRange;

    String hostName, iniFileName;
    ApplicationProperties properties;
    ParamDesc paramDesc;

    //-------------------------------------------------------------------------
    //The detector, its bands and its filter all work on this plasmagram
    public void setLXX(RpiLXX LXX) {
        // Call this before startOver, which reads the sizes from LXX.preface. The bands are made
        // anew, so indices found on an earlier plasmagram are dropped.
        this.LXX = LXX;
        signatureDetector.setLXX(LXX);
        signatureFilter.setLXX(LXX);
        narrowFreqBand = new BandFinder(LXX);
        wideFreqBand   = new BandFinder(LXX);
    }

    public void setCp(RPI_ControlPar cp) { this.cp = cp; }

    public void setVerboseOption(boolean verboseOption) { this.verboseOption = verboseOption; }

    public void setConsoleMode(boolean consoleMode) { this.consoleMode = consoleMode; }

    public void setBatchMode(boolean batchMode) { this.batchMode = batchMode; }

    public void setStepMode(boolean stepMode) { stopAfterEachStep = stepMode; }

    //-------------------------------------------------------------------------
    //Back to step 1, with sizes and work arrays taken from the plasmagram
    public void startOver() {
        stepNumber = 1;
        totalFrequencies = LXX.preface.totalFreqs();
        totalRanges      = LXX.preface.totalRanges();
        indexStartLookingRange = LXX.preface.numberOfTxRangesToClear();
        startFreq = LXX.preface.indexToFrequency(0);
        // With a single sounding frequency startFreq equals stopFreq.
        stopFreq  = LXX.preface.indexToFrequency(totalFrequencies-1);
        oneFreqScan = new double[totalFrequencies];
        peak        = new int[totalFrequencies];
        contrast    = new float[totalFrequencies];
    }

    //-------------------------------------------------------------------------
    //Runs the next step, or all remaining ones unless stopAfterEachStep; true when done
    public abstract boolean nextStep(WaitWindow waitWindow);

    public abstract void setHostName(String hostName);

    public abstract void tuneParameters();

    public abstract void putParameters();

    //-------------------------------------------------------------------------
    //Fills the plasmagram in its current representation
    public void loadData() {
        // The representation codes must match the plasmagram before the fill uses their colour and
        // size.
        RepresentationCodes.setRepresentation(LXX.getRepresentation());
        LXX.fillPlasmagramData(-1, RepresentationCodes.color, RepresentationCodes.size);
    }

    //-------------------------------------------------------------------------
    //Verbose only: a new picture under the title, or the title alone in console mode
    public void draw(String title) {
        // Nothing happens without verbose. In a window with no plasmagramImage nothing is drawn
        // either.
        if (!verboseOption) return;
        if (consoleMode) System.out.println(title);
        else if (plasmagramImage != null) plasmagramImage.draw(title);
    }

    public void drawResonanceProfile(double[] profile) {
        if (verboseOption && !consoleMode && plasmagramImage != null) plasmagramImage.drawProfile(profile);
    }

    //-------------------------------------------------------------------------
    //Runs the signature detector on each visible resonance
    public void tagResonances() {
        // Index 0 is included here. A resonance is passed to the signature detector only if it is
        // visible and its wide band lies on the plasmagram.
        for (int i=0; i<LocalPlasma.MAX_RESONANCES; i++) {
            double resonanceFrequency = LXX.si.localPlasma.frequency_kHz(i);
            if (LXX.si.localPlasma.isVisible(i)
                    && wideFreqBand.calculateFreqIndeces(resonanceFrequency, WIDE_RESONANCE_BAND_KHZ)) {
                narrowFreqBand.calculateFreqIndeces(resonanceFrequency, NARROW_RESONANCE_BAND_KHZ);
                signatureDetector.run(wideFreqBand, narrowFreqBand, null);
            }
        }
    }

    //-------------------------------------------------------------------------
    //The sustain range of each visible resonance is the last range tagged in its narrow band
    public void localizeResonances() {
        // The conditions short-circuit. When no range is tagged the sustain range of that
        // resonance is left as it was.
        for (int i=0; i<LocalPlasma.MAX_RESONANCES; i++) {
            if (LXX.si.localPlasma.isVisible(i)
                    && narrowFreqBand.calculateFreqIndeces(LXX.si.localPlasma.frequency_kHz(i), NARROW_RESONANCE_BAND_KHZ)
                    && findFirstLastRanges(narrowFreqBand))
                LXX.si.localPlasma.setSustainRange(i, LXX.preface.indexToRangeRe(indexLastResonanceRange));
        }
    }

    //-------------------------------------------------------------------------
    //First and last range with a tag inside the band; false if there is none
    public boolean findFirstLastRanges(BandFinder band) {
        // A tag is Float.MAX_VALUE in layer 0. Ranges are scanned from the lowest, so the first
        // hit is the lowest tagged range. indexLastResonanceRange holds a valid value only when
        // this returns true.
        indexFirstResonanceRange = -1;
        for (int j=0; j<totalRanges; j++)
            for (int i=band.freqIndexLeft; i<=band.freqIndexRight; i++)
                if (LXX.plasmagramData[i][j][0] == Float.MAX_VALUE) {
                    if (indexFirstResonanceRange < 0) indexFirstResonanceRange = j;
                    indexLastResonanceRange = j;
                }
        return indexFirstResonanceRange >= 0;
    }

    //-------------------------------------------------------------------------
    //Refills the current representation and zeroes the cells that were tagged
    public void removeResonances() {
        // The tags must be read before loadData, because the refill overwrites layer 0 and with it
        // every MAX_VALUE mark.
        boolean[][] tagged = new boolean[totalFrequencies][totalRanges];
        for (int i=0; i<totalFrequencies; i++)
            for (int j=0; j<totalRanges; j++)
                tagged[i][j] = LXX.plasmagramData[i][j][0] == Float.MAX_VALUE;

        loadData();

        for (int i=0; i<totalFrequencies; i++)
            for (int j=0; j<totalRanges; j++)
                if (tagged[i][j]) LXX.plasmagramData[i][j][0] = LXX.plasmagramData[i][j][1] = 0;
    }

    //-------------------------------------------------------------------------
    //A sounding frequency lies within the narrow band around kHz
    public boolean soundingFrequencyIsWithinResonanceBand(double kHz) {
        // A negative index means kHz lies outside the sounding. Example: at 15.4 kHz with a
        // sounding frequency at 15 kHz the gap is 0.4, within the 1 kHz band.
        int i = LXX.preface.frequencyToIndex(kHz);
        return i >= 0 && Math.abs(LXX.preface.indexToFrequency(i) - kHz) <= NARROW_RESONANCE_BAND_KHZ;
    }

    //-------------------------------------------------------------------------
    //Sum of the profile at the resonances from..to that lie inside the sounding
    public double calculateCumulativeFitQuality(int from, int to) {
        return fitQuality(from, to, false);
    }

    //That sum over the number of such resonances, 0 when there is none
    public double calculateAverageFitQuality(int from, int to) {
        return fitQuality(from, to, true);
    }

    private double fitQuality(int from, int to, boolean average) {
        double sum = 0;
        int count = 0;
        for (int i=from; i<=to; i++) {
            double resonanceFrequency = LXX.si.localPlasma.frequency_kHz(i);
            // Both ends are inclusive. A resonance outside the sounding neither adds to the sum
            // nor counts. oneFreqScan must be filled before this is called.
            if (resonanceFrequency < startFreq || resonanceFrequency > stopFreq) continue;
            sum += oneFreqScan[LXX.preface.frequencyToIndex(resonanceFrequency)];
            count++;
        }
        // Example: three resonances inside with profile 2, 4 and 6 give 12 cumulative and 4
        // average. With none inside both return 0.
        return (average && count > 0) ? sum / count : sum;
    }

}
