package net.dalvavo.jmodel;

/**
 * A diagram of a UML state machine.
 */
public interface UMLStateChartDiagram extends UMLDiagram {
}
