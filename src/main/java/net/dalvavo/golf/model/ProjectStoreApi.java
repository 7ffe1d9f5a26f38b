/*
 * Declares the file-level life of a project store: opening from a file name or a stream, saving in
 * place or under a new name, reading and setting the unsaved-changes flag, and listening to one
 * named property. Opening can fail on I/O, on unknown classes, on a bad file or version, or
 * because the store refuses the operation at that moment.
 */
package net.dalvavo.golf.model;

import app.emf.bridge.ProjectFileException;
import app.emf.bridge.ProjectVersionException;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;

/**
 * A store of one project file: open, save and its dirty flag, with property events "modified",
 * "documentName" and "empty".
 */
public interface ProjectStoreApi {
	void open(String filename) throws IOException, ClassNotFoundException, BadTransactionException,
			ProjectFileException, ProjectVersionException;

	void open(InputStream in) throws IOException, ClassNotFoundException, BadTransactionException,
			ProjectFileException, ProjectVersionException;

	void save() throws IOException, BadTransactionException, SaveException;

	void saveAs(String filename) throws IOException, BadTransactionException, SaveException;

	boolean isProjectDirty();

	void setProjectDirty(boolean dirty);

	void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

	void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);
}
