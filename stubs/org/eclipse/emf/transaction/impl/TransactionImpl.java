/*
 * Replacement for EMF Transaction. A root read-write transaction records its changes with a
 * ChangeRecorder and keeps its notifications; nested transactions add to their root's. A rolled
 * back nested transaction makes its root roll back when it commits.
 */
package org.eclipse.emf.transaction.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.change.ChangeDescription;
import org.eclipse.emf.ecore.change.impl.ChangeDescriptionImpl;
import org.eclipse.emf.ecore.change.util.ChangeRecorder;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.transaction.RollbackException;
import org.eclipse.emf.transaction.TransactionChangeDescription;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.internal.EMFTransactionPlugin;

public class TransactionImpl implements InternalTransaction {
    private final TransactionalEditingDomainImpl domain;
    private final TransactionImpl parent;
    private final boolean readOnly;
    private final Map<?, ?> options;
    private IStatus status = Status.OK_STATUS;
    private boolean active = true;
    private boolean rollbackOnly;
    private ChangeRecorder recorder;
    private TransactionChangeDescription change;
    final List<Notification> notifications = new ArrayList<>();

    TransactionImpl(TransactionalEditingDomainImpl domain, TransactionImpl parent, boolean readOnly,
            Map<?, ?> options) {
        this.domain = domain;
        this.parent = parent;
        this.readOnly = readOnly;
        this.options = options == null ? Collections.emptyMap() : options;
        // Only a root read-write transaction records, and nothing here stops a read-only
        // transaction from changing the resource set, whereas EMF Transaction throws
        // IllegalStateException when the resource set is changed without a write transaction.
        if (parent == null && !readOnly) {
            recorder = new Recorder();
            recorder.beginRecording(Collections.singleton(domain.getResourceSet()));
        }
    }

    @Override
    public TransactionalEditingDomain getEditingDomain() {
        return domain;
    }

    @Override
    public TransactionImpl getParent() {
        return parent;
    }

    @Override
    public TransactionImpl getRoot() {
        return parent == null ? this : parent.getRoot();
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public Map<?, ?> getOptions() {
        return options;
    }

    @Override
    public IStatus getStatus() {
        return status;
    }

    @Override
    public TransactionChangeDescription getChangeDescription() {
        return change;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void commit() throws RollbackException {
        if (recorder == null) {
            close();
            return;
        }
        try {
            if (rollbackOnly) {
                throw new RollbackException(status);
            }
            domain.precommit(this);
            IStatus validation = domain.createReadWriteValidator().validate(this, notifications);
            if (validation.getSeverity() >= IStatus.ERROR) {
                throw new RollbackException(validation);
            }
        } catch (RollbackException e) {
            rollback(e.getStatus());
            throw e;
        } catch (RuntimeException e) {
            IStatus error = new Status(IStatus.ERROR, EMFTransactionPlugin.getPluginId(), e.getMessage(), e);
            rollback(error);
            throw new RollbackException(error);
        }
        change = (TransactionChangeDescription) recorder.endRecording();
        recorder.dispose();
        domain.postcommit(this);
    }

    @Override
    public void rollback() {
        rollback(new Status(IStatus.CANCEL, EMFTransactionPlugin.getPluginId(), "Transaction rolled back"));
    }

    private void rollback(IStatus rollbackStatus) {
        status = rollbackStatus;
        if (recorder == null) {
            getRoot().rollbackOnly = true;
            getRoot().status = rollbackStatus;
        } else {
            ChangeDescription undone = recorder.endRecording();
            recorder.dispose();
            undone.apply();
        }
        close();
    }

    private void close() {
        active = false;
        domain.deactivate(this);
    }

    @Override
    public String toString() {
        return "Transaction[" + (readOnly ? "read-only" : "read-write") + (parent == null ? ", root" : ", nested")
                + ", status=" + status.getSeverity() + "]";
    }

    /** Records the changes and keeps the notifications, leaving out touches and loading. */
    private class Recorder extends ChangeRecorder {
        @Override
        protected ChangeDescription createChangeDescription() {
            return new RecordedChanges();
        }

        @Override
        public void notifyChanged(Notification notification) {
            super.notifyChanged(notification);
            Object notifier = notification.getNotifier();
            if (isRecording() && !notification.isTouch()
                    && !(notifier instanceof Resource.Internal && ((Resource.Internal) notifier).isLoading())) {
                notifications.add(notification);
            }
        }
    }

    static class RecordedChanges extends ChangeDescriptionImpl implements TransactionChangeDescription {
    }
}
