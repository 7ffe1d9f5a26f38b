/*
 * Implements a facet as a dynamic object whose properties are all read and written with eGet and
 * eSet through the project package's FACET literals, so each accessor is just a cast over the
 * stored value. Its root objects are its models list itself, not a copy.
 */
package net.dalvavo.project;

import net.dalvavo.project.ProjectPackage.Literals;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

class FacetImpl extends DynamicEObjectImpl implements Facet {

	FacetImpl() {
		super(Literals.FACET);
	}

	@Override
	public String getNsUri() {
		return (String) eGet(Literals.FACET__NS_URI);
	}

	@Override
	public void setNsUri(String nsUri) {
		eSet(Literals.FACET__NS_URI, nsUri);
	}

	@Override
	public String getName() {
		return (String) eGet(Literals.FACET__NAME);
	}

	@Override
	public void setName(String name) {
		eSet(Literals.FACET__NAME, name);
	}

	@Override
	public boolean isEnabled() {
		return (Boolean) eGet(Literals.FACET__ENABLED);
	}

	@Override
	public void setEnabled(boolean enabled) {
		eSet(Literals.FACET__ENABLED, enabled);
	}

	@Override
	public VersionHistory getVersionHistory() {
		return (VersionHistory) eGet(Literals.FACET__VERSION_HISTORY);
	}

	@Override
	public void setVersionHistory(VersionHistory versionHistory) {
		eSet(Literals.FACET__VERSION_HISTORY, versionHistory);
	}

	@Override
	@SuppressWarnings("unchecked")
	public EList<EObject> getModels() {
		return (EList<EObject>) eGet(Literals.FACET__MODELS);
	}

	/**
	 * ProjectImpl.getFacet matches an object when the object, or one of its containers, is in this
	 * list.
	 */
	@Override
	public EList<EObject> getRootObjects() {
		return getModels();
	}
}
