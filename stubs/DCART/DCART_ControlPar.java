/*
 * Stand-in for the sounder-control program's control parameters, which the converter only
 * creates. It keeps the environment and running mode it is given; the sounder's settings are
 * left out.
 */
package DCART;

import UniCart.constants.UniCartEnv;

public class DCART_ControlPar {
	public final UniCartEnv env;
	public final int runningModeMask;

	public DCART_ControlPar(String[] args, UniCartEnv env, int runningModeMask) {
		this.env = env;
		this.runningModeMask = runningModeMask;
	}
}
