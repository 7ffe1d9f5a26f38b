package net.dalvavo.golf.model;

import javax.swing.undo.UndoableEdit;

/**
 * An edit of a store that can be undone and redone.
 */
public interface UndoEditable extends UndoableEdit {
}
