/*
 * Replacement for EMF Transaction: hears a root read-write transaction's changes before it commits
 * (and may return a trigger command to run inside it) and after it has committed.
 */
package org.eclipse.emf.transaction;

import org.eclipse.emf.common.command.Command;

public interface ResourceSetListener {

    Command transactionAboutToCommit(ResourceSetChangeEvent event) throws RollbackException;

    void resourceSetChanged(ResourceSetChangeEvent event);

    boolean isPrecommitOnly();

    boolean isPostcommitOnly();
}
