/*
 * Replacement for EMF Transaction: the change description a root read-write transaction records.
 */
package org.eclipse.emf.transaction;

import org.eclipse.emf.ecore.change.ChangeDescription;

public interface TransactionChangeDescription extends ChangeDescription {
}
