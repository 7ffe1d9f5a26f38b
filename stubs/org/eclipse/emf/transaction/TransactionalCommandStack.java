/*
 * Replacement for EMF Transaction: a command stack that executes each command in a read-write
 * transaction.
 */
package org.eclipse.emf.transaction;

import java.util.Map;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.transaction.impl.InternalTransactionalEditingDomain;

public interface TransactionalCommandStack extends CommandStack {

    void execute(Command command, Map<?, ?> options) throws InterruptedException, RollbackException;

    void setEditingDomain(InternalTransactionalEditingDomain domain);
}
