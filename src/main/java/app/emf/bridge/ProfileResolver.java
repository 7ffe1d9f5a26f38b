/*
 * Loads the UML standard profile into the given resource set and returns the first Profile among
 * that resource's root objects.
 */
package app.emf.bridge;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.uml2.uml.Profile;
import org.eclipse.uml2.uml.UMLPackage;
import org.eclipse.uml2.uml.resource.UMLResource;

/**
 * Finds the standard UML profile, loading it into a resource set.
 */
public final class ProfileResolver {
	private ProfileResolver() {
	}

	public static Profile getProfile(ResourceSet resourceSet) {
		// getObjectByType gives null when no root is a Profile, so the caller then gets null.
		return (Profile) EcoreUtil.getObjectByType(
				resourceSet.getResource(URI.createURI(UMLResource.STANDARD_PROFILE_URI), true).getContents(),
				UMLPackage.Literals.PROFILE);
	}
}
