/*
 * Replacement for EMF Transaction: a lifecycle listener that does nothing until overridden.
 */
package org.eclipse.emf.transaction;

public class TransactionalEditingDomainListenerImpl implements TransactionalEditingDomainListener {

    @Override
    public void transactionStarted(TransactionalEditingDomainEvent event) {
    }

    @Override
    public void transactionClosed(TransactionalEditingDomainEvent event) {
    }
}
