/*
 * Checks the describer registered for EMF content types: registering it twice leaves one platform
 * handler, a saved project file and a UTF-8 XML text with a byte order mark are described as valid
 * XML in UTF-8, and plain text gets the shared invalid description.
 */
package app.emf.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.ContentHandler;
import org.eclipse.emf.ecore.resource.impl.PlatformContentHandlerImpl;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.dalvavo.golf.model.ProjectStore;

class ContentTypeDescriberTest {

    @Test
    void registeringTwiceLeavesOneDescriber() {
        ContentTypeDescriber.registerContentHandler();
        ContentTypeDescriber.registerContentHandler();

        // Collects every PlatformContentHandlerImpl across all registry lists; exactly one must
        // remain and it must be the describer, so a second registration can neither add a copy nor
        // leave another platform handler beside it.
        List<ContentHandler> platformHandlers = ContentHandler.Registry.INSTANCE.values().stream()
                .flatMap(List::stream).filter(PlatformContentHandlerImpl.class::isInstance)
                .collect(Collectors.toList());
        assertEquals(1, platformHandlers.size());
        assertInstanceOf(ContentTypeDescriber.class, platformHandlers.get(0));
    }

    @Test
    void savedProjectFileIsDescribed(@TempDir Path dir) throws Exception {
        // An empty store is saved and disposed, then its text is described under the same file
        // name.
        Path file = dir.resolve("saved.axmp");
        ProjectStore store = new ProjectStore();
        store.saveAs(file.toString());
        store.dispose();

        Map<String, Object> description = describe("saved.axmp", Files.readString(file));
        assertEquals(ContentHandler.Validity.VALID, description.get(ContentHandler.VALIDITY_PROPERTY));
        assertEquals("org.eclipse.core.runtime.xml", description.get(ContentHandler.CONTENT_TYPE_PROPERTY));
        assertEquals("UTF-8", description.get(ContentHandler.CHARSET_PROPERTY));
    }

    @Test
    void xmlWithByteOrderMarkIsDescribed() throws IOException {
        // U+FEFF encodes to the three UTF-8 mark bytes ahead of the declaration, so the
        // description must also report a UTF-8 byte order mark.
        Map<String, Object> description = describe("model.xml",
                "\uFEFF<?xml version=\"1.0\" encoding=\"UTF-8\"?><model/>");

        assertEquals(ContentHandler.Validity.VALID, description.get(ContentHandler.VALIDITY_PROPERTY));
        assertEquals("org.eclipse.core.runtime.xml", description.get(ContentHandler.CONTENT_TYPE_PROPERTY));
        assertEquals("UTF-8", description.get(ContentHandler.CHARSET_PROPERTY));
        assertEquals(ContentHandler.ByteOrderMark.UTF_8, description.get(ContentHandler.BYTE_ORDER_MARK_PROPERTY));
    }

    @Test
    void unknownContentIsInvalid() throws IOException {
        // assertSame: the shared constant itself must be returned, not an equal map.
        assertSame(ContentHandler.INVALID_CONTENT_DESCRIPTION, describe("notes.txt", "plain text"));
    }

    private static Map<String, Object> describe(String fileName, String content) throws IOException {
        // The file URI carries only the name; the stream holds the content as UTF-8 bytes, options
        // are empty and each call gets a fresh mutable context map.
        return new ContentTypeDescriber().contentDescription(URI.createFileURI(fileName),
                new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), Collections.emptyMap(),
                new HashMap<>());
    }
}
