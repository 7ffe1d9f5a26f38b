/*
 * Replacement for EMF Transaction: a command stack that runs each command in a read-write
 * transaction of its domain. A rollback of that transaction goes to handleError.
 */
package org.eclipse.emf.transaction.impl;

import java.util.Map;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.transaction.RollbackException;
import org.eclipse.emf.transaction.TransactionalCommandStack;

public class TransactionalCommandStackImpl extends BasicCommandStack implements TransactionalCommandStack {
    private InternalTransactionalEditingDomain domain;

    @Override
    public void setEditingDomain(InternalTransactionalEditingDomain domain) {
        this.domain = domain;
    }

    @Override
    public void execute(Command command) {
        try {
            execute(command, null);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RollbackException e) {
            handleError(e);
        }
    }

    @Override
    public void execute(Command command, Map<?, ?> options) throws InterruptedException, RollbackException {
        InternalTransaction transaction = domain.startTransaction(false, options);
        try {
            super.execute(command);
        } catch (RuntimeException e) {
            transaction.rollback();
            throw e;
        }
        transaction.commit();
    }
}
