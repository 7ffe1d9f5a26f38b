/*
 * Declares access to a store's entities: named entries, lookup by the integer that identityHash
 * gives for an object, and iteration over all contents or over the entry names.
 */
package net.dalvavo.golf.model;

import java.util.Iterator;

import org.eclipse.emf.ecore.EObject;

/**
 * The entities of a store, with named entries.
 */
public interface EntityStore {
	void unloadResources();

	boolean isEmpty();

	void setEntry(String name, EObject value) throws EntityStoreException;

	EObject getEntry(String name);

	EObject findByHash(int hash);

	int identityHash(EObject eObject);

	Iterator<EObject> iterateAllContents();

	Iterator<String> getEntryKeys();
}
