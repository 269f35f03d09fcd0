/*
 * Replacement of the General library's least-squares polynomial fit, on commons-math3. Weights
 * and fit statistics of the original are left out.
 */
package General;

import org.apache.commons.math3.fitting.PolynomialCurveFitter;
import org.apache.commons.math3.fitting.WeightedObservedPoints;

public class LeastSquaresFit {
	private int points;
	private int order;
	private double[] coefficients = new double[0];

	public void setup(int points, int order) {
		this.points = points;
		this.order = order;
	}

	/** Fits a polynomial of the set order to the first points of x and y. */
	public void fit(double[] x, double[] y) {
		WeightedObservedPoints observed = new WeightedObservedPoints();
		for (int i = 0; i < points; i++) {
			observed.add(x[i], y[i]);
		}
		coefficients = PolynomialCurveFitter.create(order).fit(observed.toList());
	}

	/** k is the power of x. */
	public double coefficient(int k) {
		return coefficients[k];
	}
}
