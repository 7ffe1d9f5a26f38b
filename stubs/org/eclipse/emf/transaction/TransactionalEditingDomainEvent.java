/*
 * Replacement for EMF Transaction: a transaction of a domain that started or closed.
 */
package org.eclipse.emf.transaction;

import java.util.EventObject;

public class TransactionalEditingDomainEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    private final transient Transaction transaction;

    public TransactionalEditingDomainEvent(TransactionalEditingDomain source, Transaction transaction) {
        super(source);
        this.transaction = transaction;
    }

    public Transaction getTransaction() {
        return transaction;
    }
}
