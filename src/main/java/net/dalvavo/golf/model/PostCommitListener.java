/*
 * Turns each committed, undoable root transaction into an undo record and a store-change
 * notification for the owning ProjectStore. The entity tracker is added to every tracker map, so
 * it collects deferred observers for each transaction. After commit, the event's notifications
 * become edit units, and the transaction's change description and pending observers are captured.
 * A TaskRunner job then submits work through RollbackErrors that builds an EntityChangeEvent,
 * records the undoable edit and notifies store listeners, in that order. The tracker's pending
 * state is cleared after every event, including events that record nothing.
 */
package net.dalvavo.golf.model;

import app.emf.bridge.ChangeTracker;
import app.emf.bridge.DeferredObserver;
import app.emf.bridge.RollbackErrors;
import app.emf.bridge.TrackingResourceSetListener;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.function.Supplier;

import net.dalvavo.jomt.jutil.TaskRunner;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.Transaction;
import org.eclipse.emf.transaction.TransactionChangeDescription;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.impl.InternalTransaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Records undoable edits and notifies the store after a transaction has been committed.
 *
 */
public class PostCommitListener extends TrackingResourceSetListener {

	private static final Logger logger = LoggerFactory.getLogger(PostCommitListener.class);


	/** converts notifications to edit units. */
	private final EditUnitCollector notificationConverter = new EditUnitCollector();

	/** entity tracker. entity change events. */
	protected final NotifierChangeTracker entityCollector = new NotifierChangeTracker();

	/**
	 * The store that receives the undo record and the change notification; ProjectStore passes
	 * itself when it registers this listener.
	 */
	protected final ProjectStore store;

	public PostCommitListener(ProjectStore store) {
		this.store = store;
	}

	/**
	 * Returning false keeps this listener in EMF's post-commit phase, so resourceSetChanged is
	 * called after commit as well as before.
	 */
	public boolean isPrecommitOnly() {
		return false;
	}

	/**
	 * invoked after process committed.
	 */
	@Override
	public void resourceSetChanged(ResourceSetChangeEvent event) {
		try {
			// The base handling runs for every event, including the events with a null transaction
			// that ProjectStore sends when a transaction closes with error or cancel status.
			super.resourceSetChanged(event);
			Transaction tx = event.getTransaction();
			// A null transaction or a non-undoable one returns here without recording, but the
			// finally block still clears the tracker's pending state.
			if (tx == null || !isUndoable(tx)) {
				return;
			}
			// Only root transactions are expected here; the check applies only when assertions are
			// enabled.
			assert ((InternalTransaction)tx).getRoot() == tx;

			TransactionalEditingDomain domain = event.getEditingDomain();

			// Edit units, the change description and the observer supplier are taken now, before
			// the finally block calls clearPending, because the submitted task reads them later.
			EditUnit[] editUnits = notificationConverter.toEditUnits(event.getNotifications());
			TransactionChangeDescription change = tx.getChangeDescription();
			Supplier<Collection<DeferredObserver>> pendingObservers = entityCollector.takePendingObservers();
			// RollbackErrors.submit runs the work against the domain, and get() waits for it, so a
			// failure inside surfaces as ExecutionException and is logged with its cause rather
			// than thrown to the caller.
			TaskRunner.run(() -> {
				try {
					RollbackErrors.submit(domain, () -> {
						Collection<DeferredObserver> observers = pendingObservers.get();
						EntityChangeEvent entityChanges = new EntityChangeEvent(store, editUnits, observers);
						// The edit is recorded before listeners are notified; recordUndoableEdit
						// also keeps the event so that entity change listeners receive it when the
						// transaction closes.
						store.recordUndoableEdit(change, entityChanges);
						store.notifyStoreChanged(entityChanges);
					}).get();
				} catch (ExecutionException e) {
					logger.error("An exception has occurred during post commit", e.getCause());
				} catch (InterruptedException | CancellationException e) {
					// Interruption or cancellation of the task is logged at debug level only.
					logger.debug("Post commit task has been canceled: {}", e);
				}
			});
		} finally {
			entityCollector.clearPending();
		}
	}

	/**
	 * The entity tracker is mapped to an empty set so that it is included for every batch of
	 * notifications, whichever objects changed.
	 */
	@Override
	protected Map<ChangeTracker, Collection<Object>> collectTrackers(
			TransactionalEditingDomain domain, List<Notification> notifications) {

		Map<ChangeTracker, Collection<Object>> affectedMap = super.collectTrackers(domain, notifications);
		affectedMap.put(entityCollector, Collections.<Object>emptySet());
		return affectedMap;
	}

	/**
	 * Returns false for a read-only transaction, for a status of ERROR severity or worse, or when
	 * the "no_undo" or unprotected option is Boolean true; for example, "no_undo" set to the
	 * string "true" is not a Boolean, so the transaction stays undoable.
	 */
	protected boolean isUndoable(Transaction tx) {
		if (tx.isReadOnly() || tx.getStatus().getSeverity() >= IStatus.ERROR) {
			return false;
		}

		// determine my transaction is undoable by the options.
		Map<?, ?> options = tx.getOptions();
		// A transaction may carry no options map; in that case only the read-only and status
		// checks apply.
		if (options != null) {
			Object noUndo = options.get("no_undo");
			if (noUndo instanceof Boolean && ((Boolean)noUndo).booleanValue()) {
				return false;
			}
			Object unprotected = options.get(Transaction.OPTION_UNPROTECTED);
			if (unprotected instanceof Boolean && ((Boolean)unprotected).booleanValue()) {
				return false;
			}
		}

		return true;
	}


}
