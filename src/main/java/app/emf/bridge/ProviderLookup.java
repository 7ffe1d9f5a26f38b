package app.emf.bridge;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Finds item providers through the adapter factories of an object's resource set.
 */
public final class ProviderLookup {
	private ProviderLookup() {
	}

	public static <T> T adapt(EObject object, Class<T> type) {
		Object adapter = EcoreUtil.getRegisteredAdapter(object, type);
		return type.isInstance(adapter) ? type.cast(adapter) : null;
	}
}
