package net.dalvavo.golf.model;

/**
 * An entity or entry that a store cannot take or give.
 */
public class EntityStoreException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public EntityStoreException(String message) {
		super(message);
	}
}
