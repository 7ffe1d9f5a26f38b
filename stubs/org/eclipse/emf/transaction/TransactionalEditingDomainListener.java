/*
 * Replacement for EMF Transaction: hears the start and the close of each transaction of a domain.
 */
package org.eclipse.emf.transaction;

public interface TransactionalEditingDomainListener {

    void transactionStarted(TransactionalEditingDomainEvent event);

    void transactionClosed(TransactionalEditingDomainEvent event);
}
