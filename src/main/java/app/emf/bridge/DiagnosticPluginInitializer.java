/*
 * Registers EMF's basic Ecore validator for four of the project's model packages, so that EMF's
 * diagnostician can check their objects.
 */
package app.emf.bridge;

import net.dalvavo.dd.di.DiPackage;
import net.dalvavo.jmodel.JmodelPackage;
import net.dalvavo.model.extension.ExtensionPackage;
import net.dalvavo.project.ProjectPackage;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EValidator;
import org.eclipse.emf.ecore.util.EObjectValidator;

/**
 * Lets EMF's diagnostician validate the project's own models with the basic Ecore constraints.
 */
public final class DiagnosticPluginInitializer {
	private DiagnosticPluginInitializer() {
	}

	public static void install() {
		for (EPackage ePackage : new EPackage[] { ProjectPackage.eINSTANCE, ExtensionPackage.eINSTANCE,
				DiPackage.eINSTANCE, JmodelPackage.eINSTANCE }) {
			// putIfAbsent keeps any validator already registered for a package, so a repeated
			// install changes nothing.
			EValidator.Registry.INSTANCE.putIfAbsent(ePackage,
					EObjectValidator.INSTANCE);
		}
	}
}
