/*
 * Derives an amplitude threshold for a resonance from plasmagram data and tags the samples above
 * it. run builds 32-bin amplitude histograms over a wide frequency band and a narrow one,
 * subtracts narrow from wide, takes the right edge of the difference's main peak as the threshold
 * and then tags amplitudes. The histograms, scale and step are instance state filled by
 * buildDifferentialHistogram and read by calculateResonanceThresholdLevel, so those two must run
 * in that order, and setLXX must be called before any of them. Tagging copies a sample into layer
 * 1 and writes Float.MAX_VALUE into layer 0, a value every loop here skips.
 */
package BraroNex;

import RpiLib.BandFinder;
import RpiLib.RpiLXX;

public class DifferentialHistogramSignatureDetector {

    private int[] wideHistogram = new int[32];
    private int[] narrowHistogram = new int[32];
    private int[] diffHistogram  = new int[32];
    private float histogramMaxAmplitude, histogramMinAmplitude, histogramStep;
    private RpiLXX LXX;

    public DifferentialHistogramSignatureDetector() {

    }

    public void setLXX(RpiLXX LXX) {
        this.LXX = LXX;
    }

    //-------------------------------------------------------------------------
    //Builds the differential histogram, derives the threshold level and tags amplitudes above it.
    public void run(BandFinder wideFreqBand, BandFinder narrowFreqBand, boolean[] validFrequency) {
        // Stops without tagging when the wide band holds no valid amplitude.
        if (!buildDifferentialHistogram(wideFreqBand, narrowFreqBand)) return;
        float thresholdLevel = calculateResonanceThresholdLevel();
        tagResonance(wideFreqBand, narrowFreqBand, thresholdLevel, validFrequency);
    }

    public boolean buildDifferentialHistogram(BandFinder wide, BandFinder narrow) {
        //Cleanup
        int i, j;
        float amplitude;
        for (i=0; i < wideHistogram.length; i++) {
            wideHistogram  [i] =
            narrowHistogram[i] =
            diffHistogram[i] = 0;
        }

        //Find local amplitude scale from the true band (wide) area:
        histogramMaxAmplitude = Float.NEGATIVE_INFINITY;
        histogramMinAmplitude = Float.POSITIVE_INFINITY;

        for (i = wide.freqIndexLeft; i <= wide.freqIndexRight; i++) {
            for (j=0; j < LXX.preface.totalRanges(); j++) {
                amplitude = LXX.plasmagramData[i][j][0];
                // Float.MIN_VALUE, Float.MAX_VALUE and zero are excluded as non-data; the scale
                // covers all ranges, while the histograms below start after
                // numberOfTxRangesToClear.
                if (amplitude != Float.MIN_VALUE && amplitude != Float.MAX_VALUE && amplitude != 0.0) {
                    if (amplitude > histogramMaxAmplitude) histogramMaxAmplitude = amplitude;
                    if (amplitude < histogramMinAmplitude) histogramMinAmplitude = amplitude;
                }
            }
        }

        if (histogramMaxAmplitude == Float.NEGATIVE_INFINITY) return false;

        // Example: min 16 and max 80 give a step of 2, so amplitude 50 falls in bin 17 and
        // amplitude 80 computes bin 32, clamped to 31. If all valid amplitudes are equal the step
        // is zero, 0/0 gives NaN and the cast yields bin 0.
        histogramStep = (histogramMaxAmplitude - histogramMinAmplitude) / wideHistogram.length;

        //Build actual amplitude histograms
        int wideAmplitudeBinID, narrowAmplitudeBinID;

        //Wide histogram from the true band
        for (i = wide.freqIndexLeft; i <= wide.freqIndexRight; i++) {
            for (j=LXX.preface.numberOfTxRangesToClear(); j < LXX.preface.totalRanges(); j++) {
                amplitude = LXX.plasmagramData[i][j][0];
                if (amplitude != Float.MIN_VALUE && amplitude != Float.MAX_VALUE && amplitude != 0.0) {
                    wideAmplitudeBinID = (int) ((amplitude - histogramMinAmplitude) / histogramStep);
                    if (wideAmplitudeBinID >= wideHistogram.length) wideAmplitudeBinID = wideHistogram.length - 1;
                    if (wideAmplitudeBinID < 0)                     wideAmplitudeBinID = 0;
                    wideHistogram[wideAmplitudeBinID]++;
                }
            }
        }

        //Narrow histogram; only its center frequency if both bands coincide:
        int indexFrom = narrow.freqIndexLeft, indexTo = narrow.freqIndexRight;
        // When the two bands coincide only the centre column is used; otherwise the difference
        // would be zero in every bin.
        if (narrow.freqIndexLeft == wide.freqIndexLeft && narrow.freqIndexRight == wide.freqIndexRight) {
            indexFrom = indexTo = narrow.freqIndexCenter;
        }

        for (i = indexFrom; i <= indexTo; i++) {
            for (j = LXX.preface.numberOfTxRangesToClear(); j < LXX.preface.totalRanges(); j++) {
                amplitude = LXX.plasmagramData[i][j][0];
                if (amplitude != Float.MIN_VALUE && amplitude != Float.MAX_VALUE && amplitude != 0.0) {
                    narrowAmplitudeBinID = (int) ((amplitude - histogramMinAmplitude) / histogramStep);
                    if (narrowAmplitudeBinID >= narrowHistogram.length)
                        narrowAmplitudeBinID = narrowHistogram.length - 1;
                    if (narrowAmplitudeBinID < 0) narrowAmplitudeBinID = 0;
                    narrowHistogram[narrowAmplitudeBinID]++;
                }
            }
        }

        //Construct difference histogram:
        for (i = 0; i < wideHistogram.length; i++) {
            diffHistogram[i] = wideHistogram[i] - narrowHistogram[i];
        }

        return true;

    }

    //-------------------------------------------------------------------------
    //Returns the amplitude at the right boundary of the main peak
    // of the diff histogram
    public float calculateResonanceThresholdLevel() {
        int     iThreshold, indexDiffMPA = 0;
        int i;
        // The main peak is searched only in bins 0 to 28, and the lowest index wins a tie.
        for (i=0; i<wideHistogram.length-3; i++)
            if (diffHistogram[i] > diffHistogram[indexDiffMPA]) indexDiffMPA = i;

        //Find right boundary of this MPA (where we get to the minimum)
        iThreshold = indexDiffMPA;
        if (iThreshold < diffHistogram.length-1) {
            //Going down the right slope of mpa..
            for (i=indexDiffMPA+1; i<diffHistogram.length; i++) {

                if (diffHistogram[i] < diffHistogram[iThreshold]) {
                    iThreshold = i;

                    if (diffHistogram[i] < 3)//that's enough, i = found threshold
                        break;
                }

            }//end of for i
        }//end of if iThreshold

        return iThreshold* histogramStep +  histogramMinAmplitude;
    }

    //-------------------------------------------------------------------------
    public void tagResonance(BandFinder wide, BandFinder narrow, float thresholdAmplitude, boolean[] validFrequency) {

        // Ranges from Re 1.0 upward are tagged across the narrow band only, ranges below it across
        // the wide band; a negative index clamps to 0, which disables the wide pass.
        int widenBelowThisRange = LXX.preface.rangeReToIndex(1.0);
        if (widenBelowThisRange < 0) widenBelowThisRange = 0;

        float amplitude;
        int i, j;

        //Tag all amplitudes in the 'narrow range' above the threshold
        for (i = narrow.freqIndexLeft; i <= narrow.freqIndexRight; i++) {
            // A null validFrequency accepts every column.
            if (validFrequency != null && !validFrequency[i]) continue;
            for (j = widenBelowThisRange; j < LXX.preface.totalRanges(); j++) {
                amplitude = LXX.plasmagramData[i][j][0];

                // Strictly greater: an amplitude equal to the threshold is not tagged.
                if (amplitude != Float.MIN_VALUE && amplitude != 0.0 && amplitude != Float.MAX_VALUE && amplitude > thresholdAmplitude) {
                    LXX.plasmagramData[i][j][1] = LXX.plasmagramData[i][j][0];
                    LXX.plasmagramData[i][j][0] = Float.MAX_VALUE;
                }
            }
        }

        if (widenBelowThisRange > 0) {

            //Go over lower ranges in the wide band and tag above-threshold amplitudes
            for (i = wide.freqIndexLeft;          i <= wide.freqIndexRight;           i++) {
                if (validFrequency != null && !validFrequency[i]) continue;
                for (j = 0; j < widenBelowThisRange; j++) {
                    amplitude = LXX.plasmagramData[i][j][0];

                    if (amplitude != Float.MIN_VALUE && amplitude != 0.0 && amplitude != Float.MAX_VALUE) {
                        if (amplitude > thresholdAmplitude) {
                            LXX.plasmagramData[i][j][1] = LXX.plasmagramData[i][j][0];
                            LXX.plasmagramData[i][j][0] = Float.MAX_VALUE;
                        }
                    }//end of if-that-is-valid-amplitude
                }
            }
        }

    }

}
