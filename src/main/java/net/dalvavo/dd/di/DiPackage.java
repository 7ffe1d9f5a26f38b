/*
 * Builds the diagram interchange package at run time: a DiagramElement class whose ownedElements
 * reference points back at DiagramElement, and a Diagram class extending it.
 */
package net.dalvavo.dd.di;

import net.dalvavo.emf.common.ecore.DynamicPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;

/**
 * Diagram interchange: diagrams and their elements. Both classes are abstract.
 */
public class DiPackage extends DynamicPackage {
	public static final String eNS_URI = "http://dalvavo.net/dd/di/1.0.0";

	public static final DiPackage eINSTANCE = new DiPackage();

	final EClass diagramElement = eClass("DiagramElement", DiagramElement.class, null);
	final EReference diagramElementOwnedElements = reference(diagramElement, "ownedElements", diagramElement,
			true, true);
	/**
	 * Declared after diagramElement because field initialisers run in order and Diagram names it
	 * as its supertype.
	 */
	final EClass diagram = eClass("Diagram", Diagram.class, null, diagramElement);

	private DiPackage() {
		super("di", eNS_URI);
	}

	public interface Literals {
		EClass DIAGRAM_ELEMENT = eINSTANCE.diagramElement;
		EReference DIAGRAM_ELEMENT__OWNED_ELEMENTS = eINSTANCE.diagramElementOwnedElements;
		EClass DIAGRAM = eINSTANCE.diagram;
	}
}
