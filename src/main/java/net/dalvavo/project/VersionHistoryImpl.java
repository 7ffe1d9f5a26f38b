/*
 * Stores each VersionHistory property in the dynamic object's slots, reading and writing through
 * eGet and eSet keyed by the package's features, so the class needs no Java fields.
 */
package net.dalvavo.project;

import net.dalvavo.project.ProjectPackage.Literals;

import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

class VersionHistoryImpl extends DynamicEObjectImpl implements VersionHistory {

	VersionHistoryImpl() {
		super(Literals.VERSION_HISTORY);
	}

	@Override
	public String getProjectId() {
		return (String) eGet(Literals.VERSION_HISTORY__PROJECT_ID);
	}

	@Override
	public void setProjectId(String projectId) {
		eSet(Literals.VERSION_HISTORY__PROJECT_ID, projectId);
	}

	@Override
	public String getVersion() {
		return (String) eGet(Literals.VERSION_HISTORY__VERSION);
	}

	@Override
	public void setVersion(String version) {
		eSet(Literals.VERSION_HISTORY__VERSION, version);
	}

	@Override
	public long getTimestamp() {
		// The cast unboxes the Long returned by eGet; an unset timestamp yields the ELong default
		// of zero.
		return (Long) eGet(Literals.VERSION_HISTORY__TIMESTAMP);
	}

	@Override
	public void setTimestamp(long timestamp) {
		eSet(Literals.VERSION_HISTORY__TIMESTAMP, timestamp);
	}
}
