/*
 * Replacement for EMF Transaction, which no registry serves in a version that has
 * TransactionalEditingDomain.Lifecycle. A unit of work on a transactional editing domain: read-only
 * or read-write, nested under the owner's active transaction when one is open.
 */
package org.eclipse.emf.transaction;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;

public interface Transaction {
    /** Option key: the transaction's changes are not meant to be undone. */
    String OPTION_UNPROTECTED = "unprotected";

    TransactionalEditingDomain getEditingDomain();

    Transaction getParent();

    boolean isReadOnly();

    Map<?, ?> getOptions();

    IStatus getStatus();

    /** The changes of a committed root read-write transaction, else null. */
    TransactionChangeDescription getChangeDescription();
}
