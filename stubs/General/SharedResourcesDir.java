/*
 * Replacement of the General library's shared resources directory setting: only the members that
 * this project calls. The resource files themselves are not read by the replacement libraries.
 */
package General;

import java.io.File;
import java.util.Set;

public class SharedResourcesDir {

	/** Returned, as this very object, when the key is absent. */
	public static final String NOT_SET = "shared resources directory is not set";

	private static File dir = new File(System.getProperty("user.dir"));

	/** Returns an error text when the value is not an existing directory, else sets it and returns null. */
	public static String readAndSet(CommandLineParam param, Set<String> keys) {
		String value = param.getValue(keys);
		if (value == null) {
			return NOT_SET;
		}
		File candidate = new File(value);
		if (!candidate.isDirectory()) {
			return "shared resources directory \"" + value + "\" does not exist";
		}
		dir = candidate;
		return null;
	}
}
