/*
 * Stand-in for the sounder-control framework's running environments: only OFF_LINE, which the
 * converter uses.
 */
package UniCart.constants;

public enum UniCartEnv {
	OFF_LINE
}
