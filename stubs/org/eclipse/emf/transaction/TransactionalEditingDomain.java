/*
 * Replacement for EMF Transaction, which no registry serves in a version that has
 * TransactionalEditingDomain.Lifecycle. An editing domain whose changes run in transactions.
 */
package org.eclipse.emf.transaction;

import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.edit.domain.EditingDomain;

public interface TransactionalEditingDomain extends EditingDomain {

    void addResourceSetListener(ResourceSetListener listener);

    void removeResourceSetListener(ResourceSetListener listener);

    /** Runs the code in a read-only transaction, waiting until this thread owns the domain. */
    Object runExclusive(Runnable read) throws InterruptedException;

    void dispose();

    interface Factory {
        TransactionalEditingDomain createEditingDomain();

        TransactionalEditingDomain createEditingDomain(ResourceSet resourceSet);
    }

    /** Tells listeners when the domain's transactions start and close. */
    interface Lifecycle {
        void addTransactionalEditingDomainListener(TransactionalEditingDomainListener listener);

        void removeTransactionalEditingDomainListener(TransactionalEditingDomainListener listener);
    }
}
