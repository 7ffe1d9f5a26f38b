package app.emf.bridge;

/**
 * The application's preferences, read from the Java system properties, so a user sets one with
 * -Dkey=value. An unset preference is false.
 */
public final class AppPreferences {
	public static final AppPreferences INSTANCE = new AppPreferences();

	private AppPreferences() {
	}

	public boolean getBoolean(String key) {
		return Boolean.parseBoolean(System.getProperty(key));
	}
}
