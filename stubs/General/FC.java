/*
 * Replacement of the General library's formatting and conversion helpers: only the members that
 * this project calls. Locale-specific formatting of the original is left out (dots always).
 */
package General;

import java.util.Locale;

public class FC {

	/** v with the given decimals, right-aligned in width characters (wider when it does not fit). */
	public static String DoubleToString(double v, int width, int decimals) {
		return padLeft(String.format(Locale.ROOT, "%." + decimals + "f", v), width);
	}

	public static String IntegerToString(int v) {
		return Integer.toString(v);
	}

	/** Parses s from index from; fallback on bad text. */
	public static double StringToDouble(String s, int from, double fallback) {
		try {
			return Double.parseDouble(s.substring(from).trim());
		} catch (RuntimeException ex) {
			return fallback;
		}
	}

	/** 0 on bad text. */
	public static int StringToInteger(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException ex) {
			return 0;
		}
	}

	public static double round(double v, int decimals) {
		double scale = Math.pow(10, decimals);
		return Math.round(v * scale) / scale;
	}

	public static String padLeft(String s, int width) {
		StringBuilder sb = new StringBuilder();
		for (int i = s.length(); i < width; i++) {
			sb.append(' ');
		}
		return sb.append(s).toString();
	}
}
