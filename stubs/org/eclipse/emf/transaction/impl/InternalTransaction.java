/*
 * Replacement for EMF Transaction: the transaction as its owner closes it.
 */
package org.eclipse.emf.transaction.impl;

import org.eclipse.emf.transaction.RollbackException;
import org.eclipse.emf.transaction.Transaction;

public interface InternalTransaction extends Transaction {

    InternalTransaction getRoot();

    boolean isActive();

    /** Closes the transaction; a root read-write one runs its listeners and may roll back. */
    void commit() throws RollbackException;

    /** Undoes the transaction's changes and closes it with a CANCEL status. */
    void rollback();
}
