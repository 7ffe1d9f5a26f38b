package net.dalvavo.golf.model;

/**
 * An object given to a store as an entity although a container holds it.
 */
public class ContainmentException extends EntityStoreException {
	private static final long serialVersionUID = 1L;

	public ContainmentException(String message) {
		super(message);
	}
}
