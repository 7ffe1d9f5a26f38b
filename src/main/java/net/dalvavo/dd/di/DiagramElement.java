package net.dalvavo.dd.di;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * An element of a diagram, owning the elements drawn within it.
 */
public interface DiagramElement extends EObject {
	EList<DiagramElement> getOwnedElements();
}
