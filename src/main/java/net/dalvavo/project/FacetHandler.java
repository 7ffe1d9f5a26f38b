package net.dalvavo.project;

import org.eclipse.emf.transaction.TransactionalEditingDomain;

/**
 * Readies a facet of a project that has been opened. Modules register one per facet namespace in
 * Facet.Registry.
 */
public interface FacetHandler {
	void initialize(TransactionalEditingDomain domain, Project project, Facet facet);
}
