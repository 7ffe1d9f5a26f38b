package net.dalvavo.project;

import java.io.IOException;
import java.util.Map;

import net.dalvavo.model.extension.Preferences;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * The root of a project, kept in its own resource. Its model resources are the resources of its
 * resource set whose URIs have the "project" scheme; the project file holds them all.
 */
public interface Project extends EObject, ProjectContext, ProjectInfo {
	String getId();

	void setId(String id);

	/** The "modified" feature: unsaved changes. */
	boolean isDirty();

	void setDirty(boolean dirty);

	EList<Facet> getFacets();

	Facet getFacet(String nsUri);

	Preferences getPreferences();

	void setPreferences(Preferences preferences);

	VersionHistory getVersionHistory();

	void setVersionHistory(VersionHistory versionHistory);

	/** When the project's model version was last recorded, 0 if never. */
	long getTimestamp();

	EList<Resource> getResources();

	URI createResourceURI(String name);

	/** Writes the project and its model resources to one file. */
	void save(URI uri, Map<String, Object> options) throws IOException;

	/** Reads the model resources from the file the project was loaded from. */
	void load(Map<?, ?> options) throws IOException;

	/** Unloads the project's resources and takes them out of the resource set. */
	void close();
}
