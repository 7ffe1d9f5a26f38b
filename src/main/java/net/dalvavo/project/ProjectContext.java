package net.dalvavo.project;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

/**
 * The project that resources and objects of a resource set belong to.
 */
public interface ProjectContext {

	static ProjectContext forResource(Resource resource) {
		ResourceSet resourceSet = resource.getResourceSet();
		return resourceSet == null ? null : ProjectManager.findProject(resourceSet);
	}

	static ProjectContext forObject(EObject object) {
		Resource resource = object.eResource();
		return resource == null ? null : forResource(resource);
	}

	/** True for a resource that the project does not hold. */
	boolean isReadOnly(Resource resource);

	/** The facet one of whose root objects holds the object, or null. */
	Facet getFacet(EObject object);

	boolean isFacetEnabled(Facet facet);

	/** A resource that is no part of the saved project. */
	class TransientResource extends XMIResourceImpl {
		public TransientResource(URI uri) {
			super(uri);
		}
	}
}
