package app.emf.bridge;

import java.util.Map;

import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.uml2.uml.resource.UMLResource;

/**
 * Readies the resource set of a project's editing domain for the files the project is made of.
 */
public final class ResourceSetConfigurator {
	private ResourceSetConfigurator() {
	}

	/**
	 * The project resource ("axmp") is XMI; the model resources ("auml") are UML resources.
	 */
	public static void configure(ResourceSet resourceSet, EditingDomain domain) {
		Map<String, Object> factories = resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap();
		factories.put("axmp", new XMIResourceFactoryImpl());
		factories.put("auml", UMLResource.Factory.INSTANCE);
	}

	/** The resource set a project's editing domain is built on. */
	public static class ResourceSetConfiguratorBuilder extends ResourceSetImpl {
	}
}
