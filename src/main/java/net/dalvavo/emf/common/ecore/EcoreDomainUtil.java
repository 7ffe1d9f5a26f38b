package net.dalvavo.emf.common.ecore;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Questions about objects and the editing domain that holds them.
 */
public final class EcoreDomainUtil {
	private EcoreDomainUtil() {
	}

	/**
	 * True when the object lies in a resource of the domain's resource set.
	 */
	public static boolean contains(EditingDomain domain, EObject object) {
		Resource resource = object.eResource();
		return resource != null && resource.getResourceSet() == domain.getResourceSet();
	}
}
