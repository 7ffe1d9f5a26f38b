package app.emf.bridge;

import org.eclipse.emf.ecore.resource.impl.ExtensibleURIConverterImpl;

/**
 * The URI converter of a project's resource set: EMF's, with the URI mappings registered globally
 * (the UML libraries' pathmaps among them).
 */
public class PlatformUriConverter extends ExtensibleURIConverterImpl {
}
