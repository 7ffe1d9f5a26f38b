package net.dalvavo.golf.model;

import org.eclipse.emf.common.notify.Notifier;

/**
 * An entity edited by a transaction and how: 0 added, 1 changed, 2 removed.
 */
public interface EditUnit {
	Notifier getEntity();

	int getOperation();
}
