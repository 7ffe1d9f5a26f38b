/*
 * Replacement for EMF Transaction: a command whose work is written in doExecute and runs inside the
 * transaction that executes it. Its changes are undone with the transaction, not by the command.
 */
package org.eclipse.emf.transaction;

import org.eclipse.emf.common.command.AbstractCommand;

public abstract class RecordingCommand extends AbstractCommand {
    protected final TransactionalEditingDomain domain;

    public RecordingCommand(TransactionalEditingDomain domain, String label) {
        super(label);
        this.domain = domain;
    }

    protected abstract void doExecute();

    @Override
    protected boolean prepare() {
        return true;
    }

    @Override
    public void execute() {
        doExecute();
    }

    @Override
    public boolean canUndo() {
        return false;
    }

    @Override
    public void redo() {
        doExecute();
    }
}
