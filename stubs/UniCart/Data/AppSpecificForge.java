/*
 * Stand-in for the sounder-control framework's registry of the application-specific data
 * factory. Only the registration that the converter calls is kept.
 */
package UniCart.Data;

public abstract class AppSpecificForge {
	private static AppSpecificForge forge;

	public static void setApplicationSpecificForge(AppSpecificForge applicationForge) {
		forge = applicationForge;
	}
}
