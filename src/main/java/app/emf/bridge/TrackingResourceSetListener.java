package app.emf.bridge;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.ResourceSetListenerImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

/**
 * Before a transaction commits, asks each change tracker that collectTrackers gives for its command,
 * and returns them to run inside the transaction.
 */
public class TrackingResourceSetListener extends ResourceSetListenerImpl {

	@Override
	public Command transactionAboutToCommit(ResourceSetChangeEvent event) {
		TransactionalEditingDomain domain = event.getEditingDomain();
		CompoundCommand commands = new CompoundCommand();
		collectTrackers(domain, event.getNotifications()).forEach((tracker, affected) -> {
			Command command = tracker.prepareCommand(domain, affected, event.getNotifications());
			if (command != null) {
				commands.append(command);
			}
		});
		return commands.isEmpty() ? null : commands;
	}

	/**
	 * The trackers of the notifications, each with the objects it is to look at; none here.
	 */
	protected Map<ChangeTracker, Collection<Object>> collectTrackers(TransactionalEditingDomain domain,
			List<Notification> notifications) {
		return new LinkedHashMap<>();
	}
}
