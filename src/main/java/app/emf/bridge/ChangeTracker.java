package app.emf.bridge;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Follows the changes of a transaction and, before it commits, gives the command that brings what
 * it tracks up to date.
 */
public interface ChangeTracker {
	/**
	 * @return the command to run inside the transaction, or null when nothing is to be done
	 */
	Command prepareCommand(EditingDomain domain, Collection<?> workspaceSubsets, List<Notification> notifications);
}
