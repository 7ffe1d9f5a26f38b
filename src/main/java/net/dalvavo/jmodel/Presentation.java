package net.dalvavo.jmodel;

import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.golf.model.IStyleMapOwner;

import org.eclipse.emf.common.util.EMap;

/**
 * An element drawn on a diagram, with its own style properties.
 */
public interface Presentation extends DiagramElement, IStyleMapOwner {
	EMap<String, String> getStyleMap();
}
