package net.dalvavo.project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A part of a project, named by a namespace URI, that holds some of its models.
 */
public interface Facet extends EObject {
	String getNsUri();

	void setNsUri(String nsUri);

	String getName();

	void setName(String name);

	boolean isEnabled();

	void setEnabled(boolean enabled);

	VersionHistory getVersionHistory();

	void setVersionHistory(VersionHistory versionHistory);

	/**
	 * The facet's models; they stay in their resources.
	 */
	EList<EObject> getModels();

	/**
	 * The objects at the top of the facet's content: its models.
	 */
	EList<EObject> getRootObjects();

	/**
	 * What a facet namespace is.
	 */
	class Descriptor {
		private final String name;
		private final String version;
		private final boolean hierarchical;

		public Descriptor(String name, String version, boolean hierarchical) {
			this.name = name;
			this.version = version;
			this.hierarchical = hierarchical;
		}

		public String getName() {
			return name;
		}

		public String getVersion() {
			return version;
		}

		/**
		 * True when the facet's content is a containment tree under its root objects.
		 */
		public boolean isHierarchical() {
			return hierarchical;
		}
	}

	/**
	 * The descriptors and handlers of the facet namespaces, by namespace URI.
	 */
	class Registry {
		public static final Registry INSTANCE = new Registry();
		public static final Map<String, Descriptor> DESCRIPTORS = new ConcurrentHashMap<>();

		private final Map<String, FacetHandler> handlers = new ConcurrentHashMap<>();

		public void putHandler(String nsUri, FacetHandler handler) {
			handlers.put(nsUri, handler);
		}

		public FacetHandler getHandler(Facet facet) {
			return facet.getNsUri() == null ? null : handlers.get(facet.getNsUri());
		}
	}

	/**
	 * Finds the descriptor of a facet.
	 */
	class Descriptors {
		public static final Descriptors INSTANCE = new Descriptors();

		public Descriptor getDescriptor(Facet facet) {
			return facet.getNsUri() == null ? null : Registry.DESCRIPTORS.get(facet.getNsUri());
		}
	}
}
