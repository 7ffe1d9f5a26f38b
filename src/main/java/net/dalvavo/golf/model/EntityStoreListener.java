package net.dalvavo.golf.model;

/**
 * Hears each change of a store, as soon as it has been recorded.
 */
public interface EntityStoreListener {
	void storeChanged(EntityChangeEvent event);
}
