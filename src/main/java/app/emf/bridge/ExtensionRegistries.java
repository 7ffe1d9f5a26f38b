package app.emf.bridge;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registries that the tool's other modules read.
 */
public final class ExtensionRegistries {
	/** Initialisers of the adapter factories of the user interface. */
	public static final List<Object> ADAPTER_FACTORY_INITIALIZERS = new CopyOnWriteArrayList<>();

	private ExtensionRegistries() {
	}
}
