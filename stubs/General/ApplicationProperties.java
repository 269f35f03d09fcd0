/*
 * Replacement of the General library's settings file, on java.util.Properties: only the members
 * that this project calls. Sections and encryption of the original are left out.
 */
package General;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class ApplicationProperties {
	private final String fileName;
	private final String name;
	final Properties properties = new Properties();

	public ApplicationProperties(String fileName, String name) {
		this.fileName = fileName;
		this.name = name;
	}

	/** A missing file loads nothing. */
	public void load() {
		try (InputStream in = new FileInputStream(fileName)) {
			properties.load(in);
		} catch (IOException ex) {
			// no settings yet: the callers keep their defaults
		}
	}

	public void save() {
		try (OutputStream out = new FileOutputStream(fileName)) {
			properties.store(out, name);
		} catch (IOException ex) {
			Util.showError("can not save " + fileName + ": " + ex.getMessage());
		}
	}

	public boolean get(String key, boolean fallback) {
		String value = properties.getProperty(key);
		return value == null ? fallback : Boolean.parseBoolean(value.trim());
	}

	public int get(String key, int fallback) {
		String value = properties.getProperty(key);
		return value == null ? fallback : FC.StringToInteger(value);
	}

	public double get(String key, double fallback) {
		String value = properties.getProperty(key);
		return value == null ? fallback : FC.StringToDouble(value, 0, fallback);
	}
}
