/*
 * Adapts the Eclipse content type manager to EMF's content handler interface, so EMF resources are
 * described by Eclipse content type detection instead of the platform handler.
 * registerContentHandler swaps this class into the global ContentHandler registry; EMF then calls
 * contentDescription, which detects the type from the stream and file name and fills the requested
 * properties. Line delimiters fall back to the inherited stream-based detection when the content
 * description has none.
 */
package app.emf.bridge;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.internal.content.ContentTypeManager;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.ContentHandler;
import org.eclipse.emf.ecore.resource.impl.ContentHandlerImpl;
import org.eclipse.emf.ecore.resource.impl.PlatformContentHandlerImpl;

/**
 * Utility to describe EMF resource's content type with Eclipse's content type
 * API. It basically comes from {@link PlatformContentHandlerImpl} but this class
 * uses Eclipse's content type manager.
 * <p>
 * {@link #registerContentHandler()} replaces the {@link PlatformContentHandlerImpl}s
 * in {@link ContentHandler.Registry} with {@link ContentTypeDescriber}.
 */
public class ContentTypeDescriber extends PlatformContentHandlerImpl {
    /**
     * Properties reported when the caller's options request none: byte order mark, charset and
     * line delimiter.
     */
    static final Collection<String> DEFAULT_PROPERTIES = Arrays.asList(ContentHandler.BYTE_ORDER_MARK_PROPERTY,
            ContentHandler.CHARSET_PROPERTY, ContentHandler.LINE_DELIMITER_PROPERTY);

    /**
     * Call this before EMF loads resources, since the registry is global and only handlers
     * registered at that time are used.
     */
    public static void registerContentHandler() {
        Registry instance = ContentHandler.Registry.INSTANCE;
        for (List<ContentHandler> handlers : instance.values()) {
            // This also matches subclasses, so a ContentTypeDescriber added by an earlier call is
            // removed as well and repeated calls leave exactly one instance.
            handlers.removeIf(PlatformContentHandlerImpl.class::isInstance);
        }
        // 2000 is the priority of this handler in the registry
        instance.put(2000, new ContentTypeDescriber());
    }

    @Override
    public Map<String, Object> contentDescription(URI uri, InputStream inputStream, final Map<?, ?> options,
            final Map<Object, Object> context) throws IOException {
        // Detection uses only the last URI segment as the file name, plus the stream contents; a
        // null description means no content type matched, and the resource is reported as invalid.
        IContentDescription contentDescription = ContentTypeManager.getInstance().getDescriptionFor(inputStream,
                uri.lastSegment(), IContentDescription.ALL);
        if (contentDescription == null) {
            return ContentHandler.INVALID_CONTENT_DESCRIPTION;
        }

        Map<String, Object> result = createContentDescription(ContentHandler.Validity.VALID);
        result.put(ContentHandler.CONTENT_TYPE_PROPERTY, contentDescription.getContentType().getId());

        Collection<?> requestedProperties = getRequestedProperties(options);
        @SuppressWarnings("unchecked")
        Collection<String> requestedPropertiesList = requestedProperties != null
                ? (Collection<String>) requestedProperties
                : DEFAULT_PROPERTIES;
        for (String property : requestedPropertiesList) {
            Object value;
            if (ContentHandler.LINE_DELIMITER_PROPERTY.equals(property)) {
                // The description's own line delimiter property is tried first; only when that
                // yields null does the inherited getLineDelimiter scan the stream.
                value = getDescriptionValue(ContentHandlerImpl.Describer.LINE_DELIMITER,
                        contentDescription.getProperty(ContentHandlerImpl.Describer.LINE_DELIMITER));
                if (value == null) {
                    value = getLineDelimiter(uri, inputStream, options, context);
                }
                if (value != null) {
                    result.put(property, value);
                }
            } else {
                // Property names that map to no QualifiedName are skipped, and null values are
                // left out of the result rather than stored.
                QualifiedName name = getQualifiedName(property);
                if (name != null) {
                    value = getDescriptionValue(name, contentDescription.getProperty(name));
                    if (value != null) {
                        result.put(property, value);
                    }
                }
            }
        }
        return result;
    }

}
