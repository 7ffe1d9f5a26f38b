package app.emf.bridge;

import java.util.ArrayList;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;

/**
 * Empties a resource set that is no longer used.
 */
public final class ResourceSetCleaner {
	private ResourceSetCleaner() {
	}

	/** Unloads every resource and takes it out of the set. */
	public static void clean(ResourceSet resourceSet) {
		for (Resource resource : new ArrayList<>(resourceSet.getResources())) {
			resource.unload();
		}
		resourceSet.getResources().clear();
	}
}
