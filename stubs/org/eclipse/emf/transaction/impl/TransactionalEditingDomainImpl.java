/*
 * Replacement for EMF Transaction, which no registry serves in a version that has
 * TransactionalEditingDomain.Lifecycle. One thread owns the domain at a time: startTransaction
 * waits for it, and the owner may nest transactions. A root read-write transaction's commit runs
 * the precommit listeners and the trigger commands they return inside it, validates it, and then
 * hands its notifications to the post-commit listeners; lifecycle listeners hear every start and
 * close.
 */
package org.eclipse.emf.transaction.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.ResourceSetListener;
import org.eclipse.emf.transaction.RollbackException;
import org.eclipse.emf.transaction.TransactionalCommandStack;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.TransactionalEditingDomainEvent;
import org.eclipse.emf.transaction.TransactionalEditingDomainListener;
import org.eclipse.emf.transaction.internal.EMFTransactionDebugOptions;
import org.eclipse.emf.transaction.internal.Tracing;

public class TransactionalEditingDomainImpl extends AdapterFactoryEditingDomain
        implements InternalTransactionalEditingDomain, TransactionalEditingDomain.Lifecycle {
    private final ReentrantLock lock = new ReentrantLock();
    private final List<ResourceSetListener> listeners = new CopyOnWriteArrayList<>();
    private final List<TransactionalEditingDomainListener> lifecycleListeners = new CopyOnWriteArrayList<>();
    private ValidatorFactoryImpl validatorFactory = new ValidatorFactoryImpl();
    private volatile TransactionImpl activeTransaction;

    public TransactionalEditingDomainImpl(AdapterFactory adapterFactory, TransactionalCommandStack stack,
            ResourceSet resourceSet) {
        super(adapterFactory, stack, resourceSet);
        stack.setEditingDomain(this);
    }

    public void setValidatorFactory(ValidatorFactoryImpl validatorFactory) {
        this.validatorFactory = validatorFactory;
    }

    TransactionValidator createReadWriteValidator() {
        return validatorFactory.createReadWriteValidator();
    }

    @Override
    public InternalTransaction startTransaction(boolean readOnly, Map<?, ?> options) throws InterruptedException {
        if (Tracing.shouldTrace(EMFTransactionDebugOptions.LOCKING) && !lock.isHeldByCurrentThread()) {
            Tracing.trace("Waiting for " + this + " on " + Thread.currentThread().getName());
        }
        lock.lockInterruptibly();
        TransactionImpl transaction = new TransactionImpl(this, activeTransaction, readOnly, options);
        activeTransaction = transaction;
        if (Tracing.shouldTrace(EMFTransactionDebugOptions.TRANSACTIONS)) {
            Tracing.trace("Started " + transaction);
        }
        fire(l -> l.transactionStarted(new TransactionalEditingDomainEvent(this, transaction)));
        return transaction;
    }

    @Override
    public InternalTransaction getActiveTransaction() {
        return activeTransaction;
    }

    @Override
    public Object runExclusive(Runnable read) throws InterruptedException {
        InternalTransaction transaction = startTransaction(true, null);
        try {
            read.run();
        } finally {
            deactivate((TransactionImpl) transaction);
        }
        // This stub always returns null, while EMF Transaction returns the runnable's result when
        // it is a RunnableWithResult.
        return null;
    }

    /** Runs the precommit listeners, round by round, until their triggers change nothing more. */
    void precommit(TransactionImpl transaction) throws RollbackException {
        List<Notification> notifications = transaction.notifications;
        int done = 0;
        while (done < notifications.size()) {
            List<Notification> round = new ArrayList<>(notifications.subList(done, notifications.size()));
            done = notifications.size();
            ResourceSetChangeEvent event = new ResourceSetChangeEvent(this, transaction, round);
            // Each listener gets every notification of the round, since its getFilter is never
            // consulted here, while EMF Transaction hands a listener only the notifications its
            // filter accepts.
            for (ResourceSetListener listener : listeners) {
                if (!listener.isPostcommitOnly()) {
                    Command trigger = listener.transactionAboutToCommit(event);
                    if (trigger != null && trigger.canExecute()) {
                        // The trigger runs straight inside the root transaction and never reaches
                        // the command stack, whereas EMF Transaction runs triggers in a nested
                        // transaction and makes them part of the command that is undone.
                        trigger.execute();
                    }
                }
            }
        }
    }

    /** Hands a committed root transaction's notifications on while this thread still owns the domain. */
    void postcommit(TransactionImpl transaction) {
        activeTransaction = null;
        try {
            if (!transaction.notifications.isEmpty()) {
                ResourceSetChangeEvent event = new ResourceSetChangeEvent(this, transaction,
                        Collections.unmodifiableList(transaction.notifications));
                for (ResourceSetListener listener : listeners) {
                    if (!listener.isPrecommitOnly()) {
                        listener.resourceSetChanged(event);
                    }
                }
            }
        } finally {
            deactivate(transaction);
        }
    }

    void deactivate(TransactionImpl transaction) {
        activeTransaction = transaction.getParent();
        try {
            if (Tracing.shouldTrace(EMFTransactionDebugOptions.TRANSACTIONS)) {
                Tracing.trace("Closed " + transaction);
            }
            fire(l -> l.transactionClosed(new TransactionalEditingDomainEvent(this, transaction)));
        } finally {
            lock.unlock();
        }
    }

    private void fire(Consumer<TransactionalEditingDomainListener> event) {
        lifecycleListeners.forEach(event);
    }

    @Override
    public void addResourceSetListener(ResourceSetListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeResourceSetListener(ResourceSetListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void addTransactionalEditingDomainListener(TransactionalEditingDomainListener listener) {
        lifecycleListeners.add(listener);
    }

    @Override
    public void removeTransactionalEditingDomainListener(TransactionalEditingDomainListener listener) {
        lifecycleListeners.remove(listener);
    }

    @Override
    public void dispose() {
        listeners.clear();
        lifecycleListeners.clear();
        resourceSet.eAdapters().removeIf(IEditingDomainProvider.class::isInstance);
    }

    /** Makes the validators of a domain's transactions. */
    public static class ValidatorFactoryImpl {
        public TransactionValidator createReadWriteValidator() {
            // Every transaction validates as OK in this stub, while EMF Transaction's read-write
            // validator checks the notifications against live validation constraints.
            return (transaction, notifications) -> Status.OK_STATUS;
        }
    }

    /** Base of the factories of transactional editing domains. */
    public abstract static class FactoryImpl implements TransactionalEditingDomain.Factory {
        /** Lets the domain be found from its resource set. */
        public void mapResourceSet(TransactionalEditingDomain domain) {
            domain.getResourceSet().eAdapters().add(new AdapterFactoryEditingDomain.EditingDomainProvider(domain));
        }
    }
}
