package net.dalvavo.project;

import org.eclipse.emf.ecore.EObject;

/**
 * The model version a project or facet was last written with.
 */
public interface VersionHistory extends EObject {
	String getProjectId();

	void setProjectId(String projectId);

	String getVersion();

	void setVersion(String version);

	long getTimestamp();

	void setTimestamp(long timestamp);
}
