package app.emf.bridge;

/**
 * The project file cannot be read as a project.
 */
public class ProjectFileException extends Exception {
	private static final long serialVersionUID = 1L;

	public ProjectFileException(String message) {
		super(message);
	}
}
