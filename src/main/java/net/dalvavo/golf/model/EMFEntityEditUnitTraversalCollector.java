/*
 * Turns a batch of EMF notifications into an ordered array of distinct edit units. It works
 * through attach, detach and change callbacks from the base processor. Attached objects and their
 * whole containment trees become inserts, and detached ones become deletes. Change callbacks
 * record the changed object, the notifier, as the entity.
 */
package net.dalvavo.golf.model;

import java.util.List;

import net.dalvavo.emf.common.notify.NotificationProcessor;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.UniqueEList;
import org.eclipse.emf.ecore.EObject;

public class EMFEntityEditUnitTraversalCollector extends NotificationProcessor<List<EditUnit>> {

    public EditUnit[] collect(Iterable<Notification> notifications) {
        // UniqueEList refuses elements equal to one already present, so each (entity, operation)
        // pair appears once, in first-seen order.
        List<EditUnit> units = new UniqueEList<>();
        process(units, notifications);
        return units.toArray(new EditUnit[units.size()]);
    }

    @Override
    protected void processAttach(List<EditUnit> result, Notification notification, Object notifier, Object value) {
        if (value instanceof EObject) {
            eObjectAttached(result, (EObject) value);
        }
    }

    @Override
    protected void processDetach(List<EditUnit> result, Notification notification, Object notifier, Object value) {
        if (value instanceof EObject) {
            eObjectDetached(result, (EObject) value);
        }
    }

    @Override
    protected void processChange(List<EditUnit> result, Notification notification, Object notifier) {
        if (notifier instanceof EObject) {
            // operation 1: change
            result.add(new EMFEntityEditUnit((EObject) notifier, 1));
        }
    }

    private void eObjectAttached(List<EditUnit> result, EObject eObject) {
        // operation 0: insert
        result.add(new EMFEntityEditUnit(eObject, 0));

        // Recursion over eContents adds every contained descendant too; attaching a package
        // holding two classes yields three inserts, parent first.
        eObject.eContents().forEach(e -> eObjectAttached(result, e));
    }

    private void eObjectDetached(List<EditUnit> result, EObject eObject) {
        // Earlier units for the same object, compared by identity, are removed first, so an insert
        // then detach of X within one batch leaves only X's delete.
        result.removeIf(r -> r.getEntity() == eObject);
        // operation 2: delete
        result.add(new EMFEntityEditUnit(eObject, 2));

        eObject.eContents().forEach(e -> eObjectDetached(result, e));
    }

}
