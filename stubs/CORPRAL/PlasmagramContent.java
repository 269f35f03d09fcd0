/*
 * Replacement of the CORPRAL plasmagram content: the object that carries one plasmagram between
 * recognition steps. The original's scaling results and persistence are left out.
 */
package CORPRAL;

import RpiLib.RpiLXX;

public class PlasmagramContent {
	private RpiLXX plasmagram;

	public void setPlasmagram(RpiLXX LXX) { plasmagram = LXX; }
	public RpiLXX getPlasmagram() { return plasmagram; }
}
