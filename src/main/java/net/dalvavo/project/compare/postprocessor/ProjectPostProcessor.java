package net.dalvavo.project.compare.postprocessor;

import net.dalvavo.project.ProjectContext;

/**
 * Tells which parts of a project a comparison leaves out.
 */
public final class ProjectPostProcessor {
	private ProjectPostProcessor() {
	}

	/**
	 * True when the root object of a facet lies in a container that is no part of the saved
	 * project, so nothing under it is compared.
	 */
	public static boolean isIgnored(Object container, Object root) {
		return container instanceof ProjectContext.TransientResource;
	}
}
