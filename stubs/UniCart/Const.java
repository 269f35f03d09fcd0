/*
 * Stand-in for the sounder-control framework's constants: only the browser-only running mode
 * mask, which the converter passes on.
 */
package UniCart;

public class Const {
	private static final int BROWSER_ONLY_RUNNING_MODE_MASK = 1;

	public static int getBrowserOnlyRunningModeMask() {
		return BROWSER_ONLY_RUNNING_MODE_MASK;
	}
}
