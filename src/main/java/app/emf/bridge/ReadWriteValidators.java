/*
 * Transaction validator that checks each notification of a read-write transaction and refuses it
 * with an error status coded CONSTRAINT_VIOLATION when a change touched a resource the domain
 * holds read-only.
 */
package app.emf.bridge;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.transaction.Transaction;
import org.eclipse.emf.transaction.impl.TransactionValidator;

/**
 * Validators of read-write transactions.
 */
public final class ReadWriteValidators {
	/** The status code of a broken constraint. */
	public static final int CONSTRAINT_VIOLATION = 1;

	private ReadWriteValidators() {
	}

	/**
	 * Refuses a transaction that changed the contents of a resource the domain holds read-only.
	 */
	public static class ValidatorFactoryBuilder implements TransactionValidator {
		@Override
		public IStatus validate(Transaction transaction, List<Notification> notifications) {
			EditingDomain domain = transaction.getEditingDomain();
			for (Notification notification : notifications) {
				Object notifier = notification.getNotifier();
				// An EObject notifier counts through its own resource; a Resource notifier counts
				// only when its contents changed, so other resource changes are never checked.
				Resource resource = notifier instanceof EObject ? ((EObject) notifier).eResource()
						: notifier instanceof Resource
								&& notification.getFeatureID(Resource.class) == Resource.RESOURCE__CONTENTS
										? (Resource) notifier
										: null;
				if (resource != null && domain.isReadOnly(resource)) {
					// The first read-only change found ends the check, and RollbackErrors treats
					// this code as an expected rollback.
					return new Status(IStatus.ERROR, ModelEditingDomain.PROJECT_NAMESPACE, CONSTRAINT_VIOLATION,
							"Read-only resource modified: " + resource.getURI(), null);
				}
			}
			return Status.OK_STATUS;
		}
	}
}
