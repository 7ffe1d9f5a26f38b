/*
 * Plain stand-in for Eclipse's content-type manager, which runs only inside an OSGi framework.
 * A content type, known by its id.
 */
package org.eclipse.core.runtime.content;

public interface IContentType {

    String getId();
}
