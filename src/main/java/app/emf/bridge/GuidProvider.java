/*
 * Makes unique ids by delegating to EMF's UUID generator.
 */
package app.emf.bridge;

import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Makes globally unique ids.
 */
public final class GuidProvider {
	private GuidProvider() {
	}

	public static String getGuid() {
		return EcoreUtil.generateUUID();
	}
}
