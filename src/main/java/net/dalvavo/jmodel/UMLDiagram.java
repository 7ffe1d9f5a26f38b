package net.dalvavo.jmodel;

import net.dalvavo.dd.di.Diagram;

/**
 * A diagram of a UML model.
 */
public interface UMLDiagram extends Diagram {
}
