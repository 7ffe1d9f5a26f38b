/*
 * Plain stand-in for Eclipse's content-type manager, which runs only inside an OSGi framework.
 * It knows one content type, XML, recognised by a byte-order mark or an XML declaration.
 */
package org.eclipse.core.internal.content;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;

public final class ContentTypeManager {
    private static final ContentTypeManager INSTANCE = new ContentTypeManager();

    private static final IContentType XML = () -> "org.eclipse.core.runtime.xml";

    /** Bytes read from the stream's start, enough for a byte-order mark and an XML declaration. */
    private static final int HEAD_LENGTH = 1024;

    /** The XML declaration's encoding attribute; [^>] keeps the match inside the declaration. */
    private static final Pattern DECLARED_ENCODING = Pattern
            .compile("<\\?xml[^>]*?encoding\\s*=\\s*[\"']([^\"']+)[\"']");

    private static final Map<byte[], String> BOM_CHARSETS = Map.of(IContentDescription.BOM_UTF_8, "UTF-8",
            IContentDescription.BOM_UTF_16BE, "UTF-16BE", IContentDescription.BOM_UTF_16LE, "UTF-16LE");

    public static ContentTypeManager getInstance() {
        return INSTANCE;
    }

    /**
     * Describes the stream's content, or gives null when it is not XML. The file name and the
     * options are not used: the content alone decides, and both known properties are reported.
     * The stream is reset to where it was, so the caller can read it again.
     */
    public IContentDescription getDescriptionFor(InputStream contents, String fileName, QualifiedName[] options)
            throws IOException {
        // The limit EMF marks with, so EMF's own reset before its next content handler still holds.
        contents.mark(Integer.MAX_VALUE);
        byte[] head = contents.readNBytes(HEAD_LENGTH);
        contents.reset();

        for (Map.Entry<byte[], String> entry : BOM_CHARSETS.entrySet()) {
            byte[] bom = entry.getKey();
            if (head.length >= bom.length && Arrays.equals(head, 0, bom.length, bom, 0, bom.length)) {
                // The constant itself: EMF maps it back to its ByteOrderMark by identity.
                return new Description(entry.getValue(), bom);
            }
        }
        String text = new String(head, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("<?xml")) {
            return null;
        }
        Matcher encoding = DECLARED_ENCODING.matcher(text);
        return new Description(encoding.lookingAt() ? encoding.group(1) : "UTF-8", null);
    }

    private static final class Description implements IContentDescription {
        private final String charset;
        private final byte[] byteOrderMark;

        Description(String charset, byte[] byteOrderMark) {
            this.charset = charset;
            this.byteOrderMark = byteOrderMark;
        }

        @Override
        public IContentType getContentType() {
            return XML;
        }

        @Override
        public Object getProperty(QualifiedName key) {
            if (CHARSET.equals(key)) {
                return charset;
            }
            return BYTE_ORDER_MARK.equals(key) ? byteOrderMark : null;
        }
    }
}
