/*
 * Strips cross-reference adapters from model objects that a committed change has removed and that
 * no longer belong to any Resource. Each post-commit event hands its notifications to a
 * RemoveProcessor, which ignores attach and change notifications and acts only on detach. A fresh
 * identity set shared across one event's notifications ensures that each detached object is
 * cleared at most once per event.
 */
package net.dalvavo.emf.domain;

import com.google.common.collect.Sets;

import java.util.Set;

import net.dalvavo.emf.common.notify.NotificationProcessor;
import net.dalvavo.emf.common.notify.Notifiers;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.ECrossReferenceAdapter;
import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.ResourceSetListenerImpl;

/**
 * Removes cross-reference adapters from objects that are detached and no longer owned by any Resource.
 */
public class AdapterRemover extends ResourceSetListenerImpl {

    final RemoveProcessor processor = new RemoveProcessor();

    @Override
    public boolean isPostcommitOnly() {
        // Returning true means this listener sees changes only after a transaction commits, so
        // rolled-back changes never reach it.
        return true;
    }

    @Override
    public void resourceSetChanged(ResourceSetChangeEvent event) {
        // The set is created anew for every event, so deduplication spans only this event's
        // notifications; identity hashing compares objects by reference rather than by equals.
        processor.process(Sets.newIdentityHashSet(), event.getNotifications());
    }

    static class RemoveProcessor extends NotificationProcessor<Set<EObject>> {

        @Override
        protected void processAttach(Set<EObject> state, Notification notification, Object notifier,
                Object value) {
            // do nothing
        }

        @Override
        protected void processDetach(Set<EObject> state, Notification notification, Object notifier,
                Object value) {
            // Detached values that are not EObjects, such as attribute values or null, are
            // ignored.
            if (!(value instanceof EObject)) {
                return;
            }

            EObject object = (EObject) value;
            // The resource check runs first, so an object moved to another Resource is never
            // recorded; state.add returns false for an object already handled in this event, which
            // skips the second clear.
            if (object.eResource() == null && state.add(object)) {
                clearAdapters(object);
            }
        }

        @Override
        protected void processChange(Set<EObject> state, Notification notification, Object notifier) {
            // do nothing
        }

        protected void clearAdapters(EObject object) {
            // Only adapters that are ECrossReferenceAdapter instances are removed; any other
            // adapters stay attached.
            Notifiers.removeAdapterIf(object, ECrossReferenceAdapter.class::isInstance);
        }
    }
}
