/*
 * Holds the EMF change description of one committed transaction as a Swing undoable edit. Undo and
 * redo both call applyAndReverse, which applies the recorded change and turns the description into
 * its inverse, so alternating calls flip the model between its two states. Before applying, each
 * one flags the store so that the resulting commit is not recorded as a new edit.
 */
package net.dalvavo.golf.model;

import javax.swing.undo.AbstractUndoableEdit;

import org.eclipse.emf.ecore.change.ChangeDescription;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class UndoableStoreEdit extends AbstractUndoableEdit implements UndoEditable {

	/** serial version uid. */
	private static final long serialVersionUID = -7184179953467820608L;

	private ChangeDescription description;
	private ProjectStore store;

	private static final Logger logger = LoggerFactory.getLogger(UndoableStoreEdit.class);

	/**
	 * Create UndoableStoreEdit
	 *
	 * @param store {@link ProjectStore} instance.
	 * @param description changedescription between transaction
	 */
	UndoableStoreEdit(ProjectStore store, ChangeDescription description) {
		this.store = store;
		this.description = description;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void undo() {
		ChangeDescription changeDescription = getDescription();
		if (changeDescription == null) {
			throw new IllegalStateException("description is null.");
		}
		// The flag is set before the change is applied, so the commit it produces is skipped by
		// recordUndoableEdit.
		store.setUndoing(true);
		logger.trace("undo is started.");
		changeDescription.applyAndReverse();

		// The base state is updated only after the change applied without throwing.
		super.undo();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void redo() {
		ChangeDescription undoneDescription = getDescription();
		if (undoneDescription == null) {
			throw new IllegalStateException("description is null.");
		}
		store.setRedoing(true);
		logger.trace("redo is started.");
		undoneDescription.applyAndReverse();
		super.redo();
	}

	private ChangeDescription getDescription() {
		return description ;
	}

}
