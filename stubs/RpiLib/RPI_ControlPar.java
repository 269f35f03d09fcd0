/*
 * Replacement of the RpiLib sounder control parameters: only the time conversion and the
 * predicted orbit. The original's measurement programs and schedules are left out.
 */
package RpiLib;

public class RPI_ControlPar {
	private final MET met = new MET();
	private final PredictedOrbit predictedOrbit;

	public RPI_ControlPar(PredictedOrbit predictedOrbit) {
		this.predictedOrbit = predictedOrbit;
	}

	public MET getMet() { return met; }
	public PredictedOrbit getPredictedOrbit() { return predictedOrbit; }
}
