/*
 * Holds one edited entity with an integer operation code; the traversal collector uses 0 for
 * insert, 1 for change and 2 for delete.
 */
package net.dalvavo.golf.model;

import org.eclipse.emf.common.notify.Notifier;

public class EMFEntityEditUnit implements EditUnit {

    private Notifier entity;
    private int operation;

    public EMFEntityEditUnit(Notifier entity, int operation) {
        this.entity = entity;
        this.operation = operation;
    }

    @Override
    public Notifier getEntity() {
        return this.entity;
    }

    @Override
    public int getOperation() {
        return operation;
    }

    @Override
    public String toString() {
        return "EMFEntityEditUnit [entity=" + entity + ", operation=" + getOperation() + "]";
    }

    /**
     * Equals any EditUnit with the same operation and an equal entity, which lets
     * UniqueEList drop repeats; other objects fall back to identity.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof EditUnit) {
            EditUnit target = (EditUnit) obj;
            return this.operation == target.getOperation() && this.entity.equals(target.getEntity());
        }
        return super.equals(obj);
    }
}
