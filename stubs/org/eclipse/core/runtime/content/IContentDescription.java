/*
 * Plain stand-in for Eclipse's content-type manager, which runs only inside an OSGi framework.
 * What the manager found in a stream: its content type and the properties read from it.
 */
package org.eclipse.core.runtime.content;

import org.eclipse.core.runtime.QualifiedName;

public interface IContentDescription {
    /** Property: the charset name, a String. */
    QualifiedName CHARSET = new QualifiedName("org.eclipse.core.runtime", "charset");

    /** Property: the byte-order mark the stream starts with, one of the BOM_ arrays. */
    QualifiedName BYTE_ORDER_MARK = new QualifiedName("org.eclipse.core.runtime", "bom");

    /** Options: every property the manager can report. */
    QualifiedName[] ALL = { CHARSET, BYTE_ORDER_MARK };

    byte[] BOM_UTF_8 = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };

    byte[] BOM_UTF_16BE = { (byte) 0xFE, (byte) 0xFF };

    byte[] BOM_UTF_16LE = { (byte) 0xFF, (byte) 0xFE };

    IContentType getContentType();

    /** The property's value, or null when the stream gave none. */
    Object getProperty(QualifiedName key);
}
