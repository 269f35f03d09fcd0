/*
 * Replacement of the Graph library's drawing helpers: only centerPosition, which this project
 * calls.
 */
package Graph;

import java.awt.Frame;
import java.awt.Window;

public class Draw {

	/** Centres w over owner, or on the screen when owner is null. */
	public static void centerPosition(Window w, Frame owner) {
		w.setLocationRelativeTo(owner);
	}
}
