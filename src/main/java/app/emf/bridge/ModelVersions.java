package app.emf.bridge;

/**
 * The model versions that project files are written with.
 */
public final class ModelVersions {
	private ModelVersions() {
	}

	/** The version this code writes. */
	public static String getCurrent() {
		return "1.1";
	}

	/** The version before it, which this code upgrades. */
	public static String getPrevious() {
		return "1.0";
	}
}
