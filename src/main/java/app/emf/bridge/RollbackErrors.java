package app.emf.bridge;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.transaction.RollbackException;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

/**
 * Tells which rollbacks are expected, and runs code exclusively on a domain without letting its
 * failures escape.
 */
public final class RollbackErrors {
	private RollbackErrors() {
	}

	/** True for a rollback caused by a constraint that the transaction's changes broke. */
	public static boolean check(RollbackException exception) {
		return exception.getStatus().getCode() == ReadWriteValidators.CONSTRAINT_VIOLATION;
	}

	/** True for a rollback that needs no report: a cancel or a broken constraint. */
	public static boolean isIgnorable(RollbackException exception) {
		return exception.getStatus().matches(IStatus.CANCEL) || check(exception);
	}

	/**
	 * Runs the code now, in a read-only transaction of the domain; the future holds what it threw.
	 */
	public static Future<?> submit(TransactionalEditingDomain domain, Runnable runnable) {
		FutureTask<Object> task = new FutureTask<>(() -> domain.runExclusive(runnable));
		task.run();
		return task;
	}
}
