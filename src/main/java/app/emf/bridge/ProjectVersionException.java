package app.emf.bridge;

/**
 * The project file was written with a model version this code cannot open.
 */
public class ProjectVersionException extends Exception {
	private static final long serialVersionUID = 1L;

	public ProjectVersionException(String message) {
		super(message);
	}
}
