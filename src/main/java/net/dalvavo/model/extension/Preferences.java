package net.dalvavo.model.extension;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;

/**
 * Named string properties, such as the style preferences of a project.
 */
public interface Preferences extends EObject {
	EMap<String, String> getProperties();
}
