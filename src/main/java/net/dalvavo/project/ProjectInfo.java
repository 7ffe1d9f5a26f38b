package net.dalvavo.project;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;

/**
 * Which resources of a resource set hold the user's models.
 */
public interface ProjectInfo {

	static ProjectInfo get(ResourceSet resourceSet) {
		return ProjectManager.findProject(resourceSet);
	}

	/** The resource when it is one of the project's model resources, else null. */
	Resource getUserResourceEntry(Resource resource);
}
