package app.emf.bridge;

import net.dalvavo.golf.model.EntityObserver;

/**
 * An observer that is brought up to date after the commit, with the value 0L, and is handed on to
 * the store's listeners in the change event.
 */
public interface DeferredObserver extends EntityObserver {
}
