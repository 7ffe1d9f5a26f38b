/*
 * Wraps one EMF change description as a Swing undoable edit, published by the store's postCommit.
 * Undo and redo both call applyAndReverse, because applying a description also turns it into its
 * own reverse, so one object alternates between both directions.
 */
package net.dalvavo.golf.model;

import javax.swing.undo.AbstractUndoableEdit;

import org.eclipse.emf.ecore.change.ChangeDescription;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class EMFEntityStoreEdit extends AbstractUndoableEdit implements IEntityStoreEdit {

    private static final long serialVersionUID = -7184179953467820608L;

    private ChangeDescription changeDescription;

    private EMFEntityStore entityStore;

    private static final Logger logger = LoggerFactory.getLogger(EMFEntityStoreEdit.class);

    EMFEntityStoreEdit(EMFEntityStore entityStore, ChangeDescription description) {
        this.entityStore = entityStore;
        this.changeDescription = description;
    }

    public void undo() {
        ChangeDescription description = getChangeDescription();
        if (description == null) {
            throw new IllegalStateException("description is null.");
        }
        // The flag makes the store's next postCommit skip publishing this change as a new edit;
        // super.undo then updates the edit's state.
        entityStore.setUndoing(true);
        logger.trace("undo is started.");
        description.applyAndReverse();
        super.undo();
    }

    public void redo() {
        ChangeDescription description = getChangeDescription();
        if (description == null) {
            throw new IllegalStateException("description is null.");
        }
        // Same order as undo, using the redoing flag.
        entityStore.setRedoing(true);
        logger.trace("redo is started.");
        description.applyAndReverse();
        super.redo();
    }

    private ChangeDescription getChangeDescription() {
        return changeDescription;
    }
}
