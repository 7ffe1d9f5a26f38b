/*
 * Splits each notification into calls on three abstract hooks and passes the caller's state object
 * through unchanged. A feature counts as containment when it is a containment reference or a
 * resource's contents list. Only such changes attach or detach objects, with one call per object
 * for multi-valued events. Any other feature change, and a MOVE within a containment list, is
 * reported as a change of its notifier.
 */
package net.dalvavo.emf.common.notify;

import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Sorts notifications into attach, detach and change callbacks. Objects added to or removed from a
 * containment reference or a resource's contents are attached or detached; every other change of
 * a feature is a change of its notifier.
 *
 * @param <S> the state the callbacks share
 */
public abstract class NotificationProcessor<S> {

	public void process(S state, Iterable<Notification> notifications) {
		for (Notification notification : notifications) {
			Object notifier = notification.getNotifier();
			if (!isContainment(notification)) {
				// In EMF's numbering this admits CREATE through MOVE and drops adapter removal and
				// proxy resolution, which change no data.
				if (notification.getEventType() < Notification.REMOVING_ADAPTER) {
					processChange(state, notification, notifier);
				}
				continue;
			}
			switch (notification.getEventType()) {
			// On a single-valued containment reference, the old value is detached before the new
			// one is attached. A null on either side means nothing left or nothing arrived.
			case Notification.SET:
			case Notification.UNSET:
				if (notification.getOldValue() != null) {
					processDetach(state, notification, notifier, notification.getOldValue());
				}
				if (notification.getNewValue() != null) {
					processAttach(state, notification, notifier, notification.getNewValue());
				}
				break;
			case Notification.ADD:
				processAttach(state, notification, notifier, notification.getNewValue());
				break;
			case Notification.ADD_MANY:
				for (Object value : (List<?>) notification.getNewValue()) {
					processAttach(state, notification, notifier, value);
				}
				break;
			case Notification.REMOVE:
				processDetach(state, notification, notifier, notification.getOldValue());
				break;
			case Notification.REMOVE_MANY:
				for (Object value : (List<?>) notification.getOldValue()) {
					processDetach(state, notification, notifier, value);
				}
				break;
			case Notification.MOVE:
				processChange(state, notification, notifier);
				break;
			// CREATE, adapter-removal and resolve events on containment features are ignored.
			default:
				break;
			}
		}
	}

	private static boolean isContainment(Notification notification) {
		Object feature = notification.getFeature();
		if (feature instanceof EReference) {
			return ((EReference) feature).isContainment();
		}
		return notification.getNotifier() instanceof Resource
				&& notification.getFeatureID(Resource.class) == Resource.RESOURCE__CONTENTS;
	}

	protected abstract void processAttach(S state, Notification notification, Object notifier, Object value);

	protected abstract void processDetach(S state, Notification notification, Object notifier, Object value);

	protected abstract void processChange(S state, Notification notification, Object notifier);
}
