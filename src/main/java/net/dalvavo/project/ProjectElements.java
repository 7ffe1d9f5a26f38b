package net.dalvavo.project;

import com.google.common.collect.Iterators;

import java.util.Collections;

import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * The objects of a project's model resources.
 */
public final class ProjectElements {
	private ProjectElements() {
	}

	/** Every object of the type in the project's model resources; none without a project. */
	public static <T> Iterable<T> ofType(Project project, Class<T> type) {
		if (project == null) {
			return Collections.emptyList();
		}
		return () -> Iterators.filter(EcoreUtil.getAllContents(project.getResources(), true), type);
	}
}
