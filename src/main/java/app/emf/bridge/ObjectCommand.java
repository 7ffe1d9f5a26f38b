package app.emf.bridge;

import java.util.Collection;

import org.eclipse.emf.edit.command.DeleteCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Destroys objects: deletes them and every reference to them and to their contents.
 */
public class ObjectCommand extends DeleteCommand {

	public ObjectCommand(EditingDomain domain, Collection<?> collection) {
		super(domain, collection);
	}
}
