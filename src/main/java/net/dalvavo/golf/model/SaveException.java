package net.dalvavo.golf.model;

/**
 * A store that could not be saved.
 */
public class SaveException extends Exception {
	private static final long serialVersionUID = 1L;

	public SaveException(String message) {
		super(message);
	}
}
