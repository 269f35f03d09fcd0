/*
 * Replacement of the SAO library's tabulated electron density profile: true heights (km) and
 * plasma frequencies (MHz) point by point. Model profiles and valley data are left out.
 */
package DigisondeLib;

public class FullProfile {
	public double[] height;
	public double[] frequency;

	public FullProfile(double[] height, double[] frequency) {
		this.height = height;
		this.frequency = frequency;
	}

	public FullProfile makeCopy() {
		return new FullProfile(height.clone(), frequency.clone());
	}

	public boolean isEmpty() {
		return height.length == 0 || frequency.length == 0;
	}

	/** The height where the profile first reaches f, linear between points; 9999 if it never does. */
	double heightAt(double f) {
		for (int j = 0; j < Math.min(height.length, frequency.length); j++) {
			if (frequency[j] >= f) {
				if (j == 0) {
					return height[0];
				}
				return height[j - 1] + (height[j] - height[j - 1]) * (f - frequency[j - 1]) / (frequency[j] - frequency[j - 1]);
			}
		}
		return 9999;
	}
}
