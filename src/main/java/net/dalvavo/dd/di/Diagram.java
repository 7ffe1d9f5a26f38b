package net.dalvavo.dd.di;

/**
 * A diagram: the top element of a tree of diagram elements.
 */
public interface Diagram extends DiagramElement {
}
