package app.emf.bridge;

import net.dalvavo.dd.di.DiPackage;
import net.dalvavo.model.extension.ExtensionPackage;
import net.dalvavo.project.ProjectPackage;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.EcoreResourceFactoryImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

/**
 * Does outside Eclipse what the Ecore plug-in does inside: registers the resource factories of
 * Ecore and XMI files, and the project's own packages.
 */
public final class EcorePluginInitializer {
	private EcorePluginInitializer() {
	}

	public static void initialize() {
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().putIfAbsent("ecore",
				new EcoreResourceFactoryImpl());
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().putIfAbsent(
				Resource.Factory.Registry.DEFAULT_EXTENSION, new XMIResourceFactoryImpl());
		ProjectPackage.eINSTANCE.eClass();
		ExtensionPackage.eINSTANCE.eClass();
		DiPackage.eINSTANCE.eClass();
	}
}
