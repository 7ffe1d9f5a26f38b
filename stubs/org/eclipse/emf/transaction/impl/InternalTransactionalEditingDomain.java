/*
 * Replacement for EMF Transaction: the domain as the code that opens transactions sees it.
 */
package org.eclipse.emf.transaction.impl;

import java.util.Map;

import org.eclipse.emf.transaction.TransactionalEditingDomain;

public interface InternalTransactionalEditingDomain extends TransactionalEditingDomain {

    /** Waits until this thread owns the domain, then opens a transaction, nested if one is active. */
    InternalTransaction startTransaction(boolean readOnly, Map<?, ?> options) throws InterruptedException;

    InternalTransaction getActiveTransaction();
}
