/*
 * Replacement for EMF Transaction: checks a root read-write transaction's notifications before it
 * commits; a status of ERROR severity rolls the transaction back.
 */
package org.eclipse.emf.transaction.impl;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.transaction.Transaction;

public interface TransactionValidator {

    IStatus validate(Transaction transaction, List<Notification> notifications);
}
