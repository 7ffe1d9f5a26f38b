package net.dalvavo.golf.model;

import org.eclipse.emf.common.notify.Notifier;

/**
 * An adapter that is brought up to date when the entity it observes changes.
 */
public interface EntityObserver {
	void update(Notifier notifier, Object value);
}
