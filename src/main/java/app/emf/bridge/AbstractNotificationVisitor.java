package app.emf.bridge;

import java.util.List;

import org.eclipse.emf.common.notify.Notification;

/**
 * Visits notifications: each value added to or removed from a many-valued feature, and each change
 * of a single-valued feature, which is handed on with its notifier.
 *
 * @param <P> the parameter the callbacks share
 */
public abstract class AbstractNotificationVisitor<P> {

	public void visit(P parameter, Iterable<Notification> notifications) {
		for (Notification notification : notifications) {
			Object notifier = notification.getNotifier();
			switch (notification.getEventType()) {
			case Notification.ADD:
				onAdd(parameter, notification, notifier, notification.getNewValue());
				break;
			case Notification.ADD_MANY:
				for (Object added : (List<?>) notification.getNewValue()) {
					onAdd(parameter, notification, notifier, added);
				}
				break;
			case Notification.REMOVE:
				onRemove(parameter, notification, notifier, notification.getOldValue());
				break;
			case Notification.REMOVE_MANY:
				for (Object removed : (List<?>) notification.getOldValue()) {
					onRemove(parameter, notification, notifier, removed);
				}
				break;
			case Notification.SET:
			case Notification.UNSET:
			case Notification.MOVE:
				onAddSingle(parameter, notification, notifier);
				break;
			default:
				break;
			}
		}
	}

	protected abstract void onAdd(P parameter, Notification msg, Object notifier, Object added);

	protected abstract void onRemove(P parameter, Notification msg, Object notifier, Object removed);

	/** A single-valued change of the notifier. */
	protected abstract void onAddSingle(P parameter, Notification msg, Object notifier);
}
