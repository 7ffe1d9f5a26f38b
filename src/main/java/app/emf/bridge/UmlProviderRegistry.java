package app.emf.bridge;

import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;
import org.eclipse.uml2.uml.UMLPackage;

/**
 * Registers item providers for UML elements: the reflective ones.
 */
public final class UmlProviderRegistry {
	private UmlProviderRegistry() {
	}

	public static void register() {
		EditPluginInitializer.registerItemProviders(UMLPackage.eNS_URI, ReflectiveItemProviderAdapterFactory::new);
	}
}
