/*
 * Turns a batch of EMF change notifications into an ordered, duplicate-free array of entity edit
 * units, each tagged with an integer operation code. Added objects and their whole containment
 * trees get code 0, a new single value gets code 1 for that object only, and removed objects and
 * their trees get code 2. A later remove cancels earlier 0 or 1 units for the same object.
 */
package net.dalvavo.golf.model;

import app.emf.bridge.AbstractNotificationVisitor;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;

/**
 * Collects changes of target objects as EditUnits.
 */
public class EditUnitCollector extends AbstractNotificationVisitor<Set<EditUnit>>{

	public EditUnit[] toEditUnits(Iterable<Notification> notifications) {
		// A LinkedHashSet keeps first-seen order and drops repeats, relying on EntityEditUnit
		// equality by entity and operation.
		Set<EditUnit> units = new LinkedHashSet<>();
		visit(units, notifications);
		return units.toArray(new EditUnit[units.size()]);
	}

	@Override
	protected void onAdd(Set<EditUnit> parameter, Notification msg, Object notifier, Object added) {
		if (added instanceof EObject) {
			addRecursive(parameter, (EObject)added);
		}
	}

	@Override
	protected void onRemove(Set<EditUnit> parameter, Notification msg, Object notifier, Object removed) {
		if (removed instanceof EObject) {
			replaceRecursive(parameter, (EObject)removed);
		}
	}

	@Override
	protected void onAddSingle(Set<EditUnit> parameter, Notification msg, Object newValue) {
		if (newValue instanceof EObject) {
			parameter.add(new EntityEditUnit((EObject)newValue, 1));
		}
	}


	private void addRecursive(Set<EditUnit> parameter, EObject added) {
		parameter.add(new EntityEditUnit(added, 0));
		added.eContents().forEach(child -> addRecursive(parameter, child));
	}

	private void replaceRecursive(Set<EditUnit> parameter, EObject removed) {
		// Adding then removing A in one batch leaves only (A, 2); removing then re-adding A leaves
		// both (A, 2) and (A, 0), because additions never cancel removals.
		parameter.remove(new EntityEditUnit(removed, 1));
		parameter.remove(new EntityEditUnit(removed, 0));
		parameter.add(new EntityEditUnit(removed, 2));
		removed.eContents().forEach(child -> replaceRecursive(parameter, child));
	}

}
