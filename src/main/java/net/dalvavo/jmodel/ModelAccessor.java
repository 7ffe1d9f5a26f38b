package net.dalvavo.jmodel;

/**
 * A store that answers queries over the classifiers, operations and diagrams of its UML models.
 */
public interface ModelAccessor {
}
