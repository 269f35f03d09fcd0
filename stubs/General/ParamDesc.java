/*
 * Replacement of the General library's parameter description: the parameters put here are what
 * the next save() of the properties writes. Descriptions and editors of the original are left out.
 */
package General;

public class ParamDesc {
	private final ApplicationProperties properties;

	public ParamDesc(ApplicationProperties properties, String name, String version) {
		this.properties = properties;
	}

	public void clearParameters() {
		properties.properties.clear();
	}

	public void put(String key, boolean value) {
		properties.properties.setProperty(key, String.valueOf(value));
	}

	public void put(String key, int value) {
		properties.properties.setProperty(key, String.valueOf(value));
	}

	public void put(String key, double value) {
		properties.properties.setProperty(key, String.valueOf(value));
	}
}
