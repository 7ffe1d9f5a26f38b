/*
 * Relays each committed, undoable transaction on the editing domain to the entity store as an
 * EntityStoreEvent. Because isPrecommitOnly is false, resourceSetChanged runs after commit. It
 * gathers edit units from the notifications and a supplier of view observers from the shared
 * tracker. Then, on the Swing event thread and inside an exclusive run on the domain, it builds
 * the event, calls postCommit and fires it. collectProcessors adds the same tracker to the
 * processor map on each dispatch, and resourceSetChanged always calls its postcommit when it ends,
 * even on an early return.
 */
package net.dalvavo.golf.model;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.function.Supplier;

import net.dalvavo.emf.common.transaction.Transactions;
import net.dalvavo.emf.edit.provider.IChangeProcessor;
import net.dalvavo.emf.edit.transaction.TransactionChangeDispatcher;
import net.dalvavo.golf.draw.GNode;
import net.dalvavo.jomt.jutil.SwingInvoker;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.Transaction;
import org.eclipse.emf.transaction.TransactionChangeDescription;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.impl.InternalTransaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EMFEntityStoreResourceSetListener extends TransactionChangeDispatcher {
	private static final Logger LOGGER = LoggerFactory.getLogger(EMFEntityStoreResourceSetListener.class);

	protected final EMFEntityStore entityStore;

	private final EMFEntityEditUnitTraversalCollector collector = new EMFEntityEditUnitTraversalCollector();

	/**
	 * Shared across events: it is registered in collectProcessors, read through
	 * updateViewObservers and reset by postcommit at the end of each resourceSetChanged.
	 */
	protected final ChangeObservableTracker changeProcessor = new ChangeObservableTracker();

	public EMFEntityStoreResourceSetListener(EMFEntityStore entityStore) {
		this.entityStore = entityStore;
	}

	@Override
	public boolean isPrecommitOnly() {
		return false;
	}

	@Override
	public void resourceSetChanged(ResourceSetChangeEvent event) {
		try {
			super.resourceSetChanged(event);
			Transaction tx = event.getTransaction();
			// Null, read-only, failed, no-undo and unprotected transactions produce no event, but
			// the finally block still resets the tracker.
			if (tx == null || !isUndoable(tx)) {
				return;
			}
			assert ((InternalTransaction) tx).getRoot() == tx;

			TransactionalEditingDomain editingDomain = event.getEditingDomain();
			// These values are taken from the event on the listener's thread, and the event-thread
			// task below uses only these captured references.
			IEntityEditUnit[] editUnits = collector.collect(event.getNotifications());
			TransactionChangeDescription changeDescription = tx.getChangeDescription();
			Supplier<Collection<GNode>> viewObservers = changeProcessor
				.updateViewObservers();

			SwingInvoker.runInEDT(() -> {
				try {
					// get() waits for the exclusive run to finish. An exception thrown inside it
					// arrives as ExecutionException and is logged at debug level with its cause,
					// so neither it nor an interruption reaches the caller.
					Transactions.safeRunExclusive(editingDomain, () -> {
						Collection<GNode> observers = viewObservers.get();
						EntityStoreEvent entityStoreEvent = new EntityStoreEvent(entityStore, editUnits, observers);
						entityStore.postCommit(changeDescription, entityStoreEvent);
						entityStore.fireEntityStoreChanged(entityStoreEvent);
					}).get();
				} catch (ExecutionException e) {
					LOGGER.debug("Failed to update view observers", e.getCause());
				} catch (InterruptedException | CancellationException e) {
					LOGGER.info("Update view observers task has been canceled: {}", e);
				}
			});
		} finally {
			changeProcessor.postcommit();
		}
	}

	@Override
	protected Map<IChangeProcessor, Collection<Object>> collectProcessors(TransactionalEditingDomain domain,
		List<Notification> notifications) {
		Map<IChangeProcessor, Collection<Object>> processors = super.collectProcessors(domain, notifications);

		// The tracker is registered with an empty set of objects, so the map returned by super
		// must accept put.
		processors.put(changeProcessor, Collections.emptySet());
		return processors;
	}

	protected boolean isUndoable(Transaction tx) {
		if (tx.isReadOnly())
			return false;
		// Severity ERROR or CANCEL marks a failed transaction, which is never dispatched.
		if (tx.getStatus().getSeverity() >= IStatus.ERROR)
			return false;
		Map options = tx.getOptions();
		if (options != null) {
			Object noUndo = options.get("no_undo");//$NON-NLS-1$

			// Only a Boolean true counts; a missing key, a null or a String "true" leaves the
			// transaction undoable.
			if (noUndo instanceof Boolean && (Boolean) noUndo)
				return false;

			Object unprotected = options.get("unprotected");//$NON-NLS-1$
			if (unprotected instanceof Boolean && (Boolean) unprotected)
				return false;
		}

		return true;
	}
}
