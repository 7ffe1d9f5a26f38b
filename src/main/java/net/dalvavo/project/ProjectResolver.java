package net.dalvavo.project;

import org.eclipse.emf.ecore.resource.ResourceSet;

/**
 * Finds the project of a resource set.
 */
public final class ProjectResolver {
	private ProjectResolver() {
	}

	public static Project resolve(ResourceSet resourceSet) {
		return ProjectManager.findProject(resourceSet);
	}
}
