/*
 * Runs an editing task while holding exclusive access to an EMF transactional editing domain,
 * either on a shared executor, on the caller's thread, or on a new thread via the superclass. The
 * choice is made in start from the inherited deferred setting and pool size.
 */
package net.dalvavo.golf.control;

import java.util.Objects;

import net.dalvavo.jomt.jutil.ExecutorHolder;

import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExclusiveEditingThread extends EditingThread {

	private static final Logger logger = LoggerFactory.getLogger(ExclusiveEditingThread.class);

	protected final TransactionalEditingDomain editingDomain;

	public ExclusiveEditingThread(TransactionalEditingDomain editingDomain, EditingTask task) {
		super(task);
		this.editingDomain = Objects.requireNonNull(editingDomain, "domain");
	}

	public ExclusiveEditingThread(TransactionalEditingDomain editingDomain, EditingTask task, Thread.UncaughtExceptionHandler errorHandler) {
		super(task, errorHandler);
		this.editingDomain = Objects.requireNonNull(editingDomain, "domain");
	}

	@Override
	public void start() {
		// Deferred with a pool size of 1 queues the exclusive run on the shared executor; deferred
		// with any other pool size runs it synchronously on the calling thread; otherwise the
		// superclass start path is used.
		if (settings.isDeferred()) {
			if (poolSize == 1) {
				ExecutorHolder.getExecutor().execute(this::runExclusive);
			} else {
				runExclusive();
			}
		} else {
			super.start();
		}
	}

	/**
	 * An interrupt while waiting for access is logged and not rethrown; the thread's interrupt
	 * flag is set again.
	 */
	protected void runExclusive() {
		try {
			// The object itself is passed as the Runnable, so its run method executes only once
			// the domain grants exclusive access.
			editingDomain.runExclusive(this);
		} catch (InterruptedException e) {
			logger.warn("Interrupted", e);
			Thread.currentThread().interrupt();
		}
	}
}
