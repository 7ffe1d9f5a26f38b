package net.dalvavo.golf.model;

/**
 * A store operation refused in the store's present state, such as during a transaction.
 */
public class BadTransactionException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public BadTransactionException() {
		super("The store refuses this operation now");
	}
}
