package BraroNex;

import RpiLib.RpiLXX;

/**
 * Ridge filter over layer 0 of the plasmagram: keeps what each amplitude stands above its two
 * frequency neighbours, so narrow resonance lines stay and the broad background goes.
 */
public class SignatureFilter {

    //0 none, 1 ridge filter; shared by both detectors, the options dialog lists them in this order
    public static int filterModel = 0;

    private RpiLXX LXX;

    public void setLXX(RpiLXX LXX) {
        this.LXX = LXX;
    }

    //-------------------------------------------------------------------------
    //Each amplitude becomes its excess over the mean of its two frequency neighbours (0 when not
    //above); the end frequencies have one neighbour, taken twice
    public void run() {
        int totalFrequencies = LXX.preface.totalFreqs();
        // The range is copied first because layer 0 is overwritten in place. Without the copy,
        // neighbour i-1 would already be filtered.
        float[] scan = new float[totalFrequencies];

        for (int j=0; j<LXX.preface.totalRanges(); j++) {
            for (int i=0; i<totalFrequencies; i++) scan[i] = LXX.plasmagramData[i][j][0];

            for (int i=0; i<totalFrequencies; i++) {
                // Example: a scan of 10, 15, 10 gives 0, 5, 0. Each end compares with its one
                // neighbour, counted on both sides.
                float left  = scan[i > 0 ? i-1 : i+1];
                float right = scan[i < totalFrequencies-1 ? i+1 : i-1];
                float excess = scan[i] - (left + right) / 2;
                LXX.plasmagramData[i][j][0] = excess > 0 ? excess : 0;
            }
        }
    }

}
