package BraroNex;

import static org.junit.Assert.*;

import RpiLib.BandFinder;
import RpiLib.RpiLXX;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules the detection jobs rest on, on small hand-made plasmagrams. */
public class DetectorRulesTest {

    /**
     * The plasmagram files made by Plasmagrams.tiny go into a folder removed after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void histogramThresholdAndTagging() throws Exception {
        //11 kHz columns of 6 ranges (1.0 Re is range 2); background 10, a line at 15 kHz
        float[][] a = new float[11][6];
        for (float[] scan : a) java.util.Arrays.fill(scan, 10);
        // Column 5 is the 15 kHz line, falling with range.
        a[5] = new float[] {42, 40, 26, 20, 12, 11};
        a[1][4] = 13;   //outside the narrow band, above 1 Re: stays
        a[8][1] = 13;   //outside the narrow band, below 1 Re: tagged
        a[9][0] = 13;   //the same, but at an invalid frequency
        RpiLXX LXX = Plasmagrams.tiny(tmp.getRoot(), "10 11 12 13 14 15 16 17 18 19 20", "0.1 0.5 6 0", a);
        BandFinder wide = new BandFinder(LXX), narrow = new BandFinder(LXX);
        wide.calculateFreqIndeces(15, 5);
        narrow.calculateFreqIndeces(15, 1);
        DifferentialHistogramSignatureDetector detector = new DifferentialHistogramSignatureDetector();
        detector.setLXX(LXX);

        //min 10, max 42: bins of 1; the background peak at bin 0 ends at bin 1, below 3 counts
        assertTrue(detector.buildDifferentialHistogram(wide, narrow));
        assertEquals(11, detector.calculateResonanceThresholdLevel(), 1e-6);

        boolean[] valid = new boolean[11];
        java.util.Arrays.fill(valid, true);
        valid[9] = false;
        // Frequency index 9 is marked invalid, so its low cell must survive.
        detector.run(wide, narrow, valid);
        for (int j=0; j<6; j++)
            assertEquals(j < 5, LXX.plasmagramData[5][j][0] == Float.MAX_VALUE);
        // Tagging marks only layer 0. Layer 1 keeps the amplitude.
        assertEquals(26, LXX.plasmagramData[5][2][1], 0);
        assertEquals(Float.MAX_VALUE, LXX.plasmagramData[8][1][0], 0);
        assertEquals(13, LXX.plasmagramData[1][4][0], 0);
        assertEquals(13, LXX.plasmagramData[9][0][0], 0);

        //nothing usable in the wide band: no threshold, nothing tagged
        RpiLXX empty = Plasmagrams.tiny(tmp.getRoot(), "10 11 12", "0.1 0.5 6 0", new float[3][6]);
        BandFinder band = new BandFinder(empty);
        band.calculateFreqIndeces(11, 1);
        detector.setLXX(empty);
        assertFalse(detector.buildDifferentialHistogram(band, band));
    }

    @Test public void validIntervalsAndPeaks() throws Exception {
        float[][] a = new float[7][20];
        for (int j=0; j<20; j++) {
            a[0][j] = a[1][j] = 60 - j;          //falling: valid; equal sums: both peaks
            a[2][j] = 50;                        //flat: invalid
            a[3][j] = 100;                       //saturated throughout: valid without a fit
            a[4][j] = j < 12 ? 91 : 90;          //partly saturated, slope -0.07: valid
            a[5][j] = j < 12 ? 71 : 70;          //the same slope unsaturated: invalid
            a[6][j] = 60 - j/2f;
        }
        RpiLXX LXX = Plasmagrams.tiny(tmp.getRoot(), "10 11 12 13 14 15 16", "0.1 0.05 20 0", a);
        SignatureMatching_RD detector = new SignatureMatching_RD();
        detector.setLXX(LXX);
        detector.startOver();
        detector.findValidFrequencyIntervals();
        detector.findValidPeaks();
        boolean[] valid = {true, true, false, true, true, false, true};
        int[] peaks = {1, 1, 0, 1, 0, 0, 1};   //an invalid neighbour or an edge counts as lower
        for (int i=0; i<7; i++) {
            assertEquals("valid " + i, valid[i], detector.validFrequency[i]);
            assertEquals("peak " + i, peaks[i], detector.peak[i]);
        }
    }

    @Test public void fitOneResonanceResults() throws Exception {
        // There is a gap between 13 and 20 kHz, and only two ranges.
        RpiLXX LXX = Plasmagrams.tiny(tmp.getRoot(), "10 11 12 13 20 21 22", "0.1 0.5 2 0", new float[7][2]);
        SignatureMatching_RD d = new SignatureMatching_RD();
        d.setLXX(LXX);
        d.startOver();
        d.validFrequency = new boolean[] {false, true, false, true, true, false, false};
        d.peak[1] = 1;
        d.contrast[1] = 8;
        d.contrast[3] = 4;
        final int T = SignatureMatching_RD.TIGHT_FIT, L = SignatureMatching_RD.LOOSE_FIT;

        // 5 kHz lies below the first sounding frequency of 10 kHz.
        assertEquals(SignatureMatching_RD.OUTSIDE_PLASMAGRAM, d.fitOneResonance(5, T), 0);
        // 16.5 kHz lies in the gap, 3.5 kHz from either side.
        assertEquals(SignatureMatching_RD.TOO_FAR_FROM_DATA, d.fitOneResonance(16.5, T), 0);
        assertEquals(8, d.fitOneResonance(11.2, T), 0);                  //on the peak
        assertEquals(6, d.fitOneResonance(11.6, T), 0);                  //peak on the other side
        assertEquals(SignatureMatching_RD.VALID_FREQUENCY_FOUND, d.fitOneResonance(13.1, T), 0);
        assertEquals(SignatureMatching_RD.NO_RESONANCE_IN_SIGHT, d.fitOneResonance(20.3, T), 0);
        assertEquals(SignatureMatching_RD.VALID_FREQUENCY_FOUND, d.fitOneResonance(20.3, L), 0);

        d.peak[3] = 1;   //a loose fit looks one bin past the nearest one
        assertEquals(3, d.fitOneResonance(20.3, L), 0);
        assertEquals(SignatureMatching_RD.NO_RESONANCE_IN_SIGHT, d.fitOneResonance(20.3, T), 0);
        // A peak value of 2 marks a peak already matched.
        d.peak[3] = 2;   //already matched
        assertEquals(SignatureMatching_RD.HIT_EXISTING_RESONANCE, d.fitOneResonance(13.1, T), 0);
    }
}
