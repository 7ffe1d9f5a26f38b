package app.emf.bridge;

import java.util.Collection;

import org.eclipse.emf.common.command.CommandWrapper;
import org.eclipse.emf.edit.command.RemoveCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Deletes objects by removing them from their parents only; references to them are left alone,
 * which spares the search of the whole resource set that ObjectCommand makes.
 */
public class DeleteCommandImpl extends CommandWrapper {

	public DeleteCommandImpl(EditingDomain domain, Collection<?> collection) {
		super(RemoveCommand.create(domain, collection));
	}
}
