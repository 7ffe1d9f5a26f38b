/*
 * Loads the UML primitive types library into the resource set and looks up an owned type of its
 * first Package root by name.
 */
package app.emf.bridge;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.uml2.uml.Type;
import org.eclipse.uml2.uml.UMLPackage;
import org.eclipse.uml2.uml.resource.UMLResource;

/**
 * Finds the UML primitive types by name, loading their library into a resource set.
 */
public final class TypeResolver {
	private TypeResolver() {
	}

	public static Type findType(ResourceSet resourceSet, String name) {
		org.eclipse.uml2.uml.Package library = (org.eclipse.uml2.uml.Package) EcoreUtil.getObjectByType(
				resourceSet.getResource(URI.createURI(UMLResource.UML_PRIMITIVE_TYPES_LIBRARY_URI), true)
						.getContents(),
				UMLPackage.Literals.PACKAGE);
		// Gives null when no type has that name; if no root is a Package, library is null and this
		// call throws.
		return library.getOwnedType(name);
	}
}
