/*
 * Keeps one shared factory that hands out new projects, facets and version histories built on the
 * package-private implementation classes.
 */
package net.dalvavo.project;

/**
 * Creates the objects of the project model.
 */
public class ProjectFactory {
	public static final ProjectFactory eINSTANCE = new ProjectFactory();

	public Project createProject() {
		return new ProjectImpl();
	}

	public Facet createFacet() {
		return new FacetImpl();
	}

	public VersionHistory createVersionHistory() {
		return new VersionHistoryImpl();
	}
}
