package BraroNex;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Random;

import RpiLib.RpiLXX;

/** Writes synthetic plasmagrams in the text format that RpiLXX reads. */
class Plasmagrams {

    static final double FH = 16.6, FP = 42.3;   //the values the test plasmagram is made with

    //10..120 kHz in 0.5 kHz steps, 64 ranges from 0.1 Re; lines at n*fH, fp and fT ring from range 0
    //and fade with range over a noisy background; the predictions are off by 5-6 percent
    static String write(File dir, double fH, double fp, long seed) throws IOException {
        Random random = new Random(seed);
        // Same value as Math.hypot(FP, FH) in the test; with 42.3 and 16.6 it is about 45.4 kHz.
        double fT = Math.sqrt(fp*fp + fH*fH);
        File file = new File(dir, "plasmagram.txt");
        try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
            // Locale.ROOT keeps the decimal point whatever the default locale is; 16.6 gives fce
            // 17.43 and 42.3 gives fpe 44.84.
            out.printf(Locale.ROOT, "fce %.2f\nfpe %.2f\n", fH*1.05, fp*1.06);
            out.println("distance 3.5\nmet 86400\nschedule 1\nprogram 5\nwaveform 2\nranges 0.10 0.05 64 3");
            out.println("orbit 86000 1.8\norbit 87000 1.7");
            out.print("frequencies");
            for (int i=0; i<=220; i++) out.print(" " + (10 + i*0.5));
            out.println();
            double[] gain = {1.0, 0.6, 0.9};
            for (int c=0; c<3; c++) {
                for (int i=0; i<=220; i++) {
                    double f = 10 + i*0.5;
                    out.print("a" + (c+1));
                    for (int j=0; j<64; j++) {
                        double range = 0.1 + j*0.05;
                        double ring = line(f, fp, 1.0, range) + line(f, fT, 1.5, range);
                        // Harmonics stop below 121 kHz, so fH 16.6 gives n = 1..7 (up to 116.2
                        // kHz); higher harmonics are weaker and fade sooner.
                        for (int n=1; n*fH < 121; n++) ring += line(f, n*fH, 2.0/Math.sqrt(n), range);
                        double a = 20 + 2*random.nextGaussian() + gain[c]*ring;
                        // Amplitudes are floored at 1, so noise never writes a zero or negative
                        // value.
                        out.printf(Locale.ROOT, " %.1f", Math.max(1, a));
                    }
                    out.println();
                }
            }
        }
        return file.getPath();
    }

    //A small plasmagram of channel a1 only, amplitudes[frequency][range]
    static RpiLXX tiny(File dir, String frequencies, String ranges, float[][] amplitudes) throws IOException {
        File file = new File(dir, "tiny.txt");
        try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
            out.println("frequencies " + frequencies + "\nranges " + ranges);
            for (float[] scan : amplitudes) {
                out.print("a1");
                for (float a : scan) out.print(" " + a);
                out.println();
            }
        }
        return new RpiLXX(file.getPath());
    }

    //40 at the line's centre and range 0, down to 0 at 0.8 kHz aside and at the sustain range
    static double line(double f, double fLine, double sustain_Re, double range_Re) {
        // Example: 0.4 kHz off centre at half the sustain range gives 40 * 0.5 * 0.5 = 10.
        return 40 * Math.max(0, 1 - Math.abs(f - fLine)/0.8) * Math.max(0, 1 - range_Re/sustain_Re);
    }
}
