/*
 * Plain stand-in for Eclipse's content-type manager, which runs only inside an OSGi framework.
 * Here only so that EMF's describer, which implements it, loads; this manager calls no describer.
 */
package org.eclipse.core.runtime.content;

import java.io.IOException;
import java.io.Reader;

public interface ITextContentDescriber extends IContentDescriber {

    int describe(Reader contents, IContentDescription description) throws IOException;
}
