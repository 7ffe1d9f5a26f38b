package net.dalvavo.jmodel;

/**
 * A store that finds the elements and types of its UML models.
 */
public interface ElementFinder {
}
