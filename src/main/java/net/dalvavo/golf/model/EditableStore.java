/*
 * Declares a store that works through an EMF editing domain. It covers opening a project file with
 * progress reporting and a transaction cycle of begin (plain or undo/redo), commit and abort. Each
 * step of that cycle can refuse with BadTransactionException. It also covers undo switching and
 * the registration of store, entity-change and undo listeners. No behaviour is given here;
 * implementations decide what commit's boolean result and adapt return.
 */
package net.dalvavo.golf.model;

import app.emf.bridge.ProjectFileException;
import app.emf.bridge.ProjectVersionException;

import java.io.IOException;

import javax.swing.event.UndoableEditListener;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * A store whose entities are edited in transactions of its editing domain.
 */
public interface EditableStore {
	EditingDomain getDomain();

	void openProjectWithProgress(String filename, IProgressMonitor monitor) throws IOException,
			ClassNotFoundException, BadTransactionException, ProjectFileException, ProjectVersionException;

	void beginTransaction() throws BadTransactionException;

	void beginUndoRedoTransaction() throws BadTransactionException;

	boolean commitTransaction() throws BadTransactionException;

	void abortTransaction() throws BadTransactionException;

	boolean isInTransaction();

	boolean isReadOnly();

	void setUndoEnabled(boolean enabled);

	void addStoreListener(EntityStoreListener listener);

	void removeStoreListener(EntityStoreListener listener);

	void addEntityChangeListener(EntityChangeListener listener);

	void removeEntityChangeListener(EntityChangeListener listener);

	void addUndoListener(UndoableEditListener listener);

	void removeUndoListener(UndoableEditListener listener);

	@Deprecated
	UndoEditable getUndoManager();

	Object adapt(Object object, Object type);
}
