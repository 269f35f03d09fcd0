/*
 * Replacement of the RpiLib representation codes: which antenna channel gives the colour and
 * which the size of a plasmagram cell. Only the six codes the detectors offer; the original's
 * derived and polarization representations are left out.
 */
package RpiLib;

public class RepresentationCodes {
	public static final int a1 = 0, a2 = 1, a3 = 2; // channel 3 = largest of the three

	public static final String[] name = {"a1", "a2", "a3", "a1 sized by a3", "a3 sized by a1", "largest antenna"};
	private static final int[][] CHANNELS = {{a1, a1}, {a2, a2}, {a3, a3}, {a1, a3}, {a3, a1}, {3, 3}};

	public static int representation, color, size;

	public static void setRepresentation(int code) {
		representation = code;
		color = CHANNELS[code][0];
		size = CHANNELS[code][1];
	}
}
