/*
 * Stand-in for the sounder-control program's constant set-up, which the converter only calls
 * before it starts. The sounder's constants themselves are left out: nothing here reads them.
 */
package DCART;

public class SetConst {
	public static void set() {
	}
}
