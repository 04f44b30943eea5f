/*
 * Loads vivaldi.properties from the classpath root once, at class initialization, and answers
 * lookups by name; an IOException while reading fails class initialization.
 */
package Framework;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The framework's settings, read from vivaldi.properties beside the classes. */
public class VivaldiKey {

	private static final Properties keys = new Properties();

	static {
		try (InputStream in = VivaldiKey.class.getResourceAsStream("/vivaldi.properties")) {
			keys.load(in);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public static String getVivaldikeyString(String name) {
		return keys.getProperty(name);
	}
}
