package app.emf.bridge;

import org.eclipse.uml2.uml.resources.util.UMLResourcesUtil;

/**
 * Registers the UML package, its resource factories and the pathmaps of the UML libraries and
 * profiles.
 */
public final class UmlRegistry {
	private UmlRegistry() {
	}

	public static void register() {
		UMLResourcesUtil.initGlobalRegistries();
	}
}
