package net.dalvavo.golf.model;

/**
 * Hears the entity changes of a store once the transaction that delivered them has closed.
 */
public interface EntityChangeListener {
	void entityChanged(EntityChangeEvent event);
}
