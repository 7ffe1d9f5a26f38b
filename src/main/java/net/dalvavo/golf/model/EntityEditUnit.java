/*
 * Value object pairing a notifier with an integer operation code. Equality and hashing both use
 * exactly these two fields, so units act as set keys for deduplication.
 */
package net.dalvavo.golf.model;

import java.util.Objects;

import org.eclipse.emf.common.notify.Notifier;

public class EntityEditUnit implements EditUnit {
	
	private Notifier entity;
	private int operation;
	
	
	public EntityEditUnit(Notifier entity, int operation) {
		this.entity = entity;
		this.operation = operation;
	}
	
	
	@Override
	public Notifier getEntity() {
		return this.entity;
	}
	
	@Override
	public int getOperation() {
		return this.operation;
	}

	@Override	
	public String toString() {
		return "EMFEntityEditUnit [entity=" + this.entity + ", operation=" + getOperation() + "]";
	}
	
	@Override
	public boolean equals(Object other) {
		// Any EditUnit with the same operation and an equal entity is equal, whatever its class;
		// non-EditUnit objects fall back to identity.
		if (other != null && other instanceof EditUnit) {
			EditUnit otherUnit = (EditUnit)other;
			return (this.operation == otherUnit.getOperation() && this.entity.equals(otherUnit.getEntity()));
		}
		return super.equals(other);
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(entity, operation);
	}

}
