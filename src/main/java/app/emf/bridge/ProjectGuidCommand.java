/*
 * Recording command that sets the given guid as the project's id, only when the project has none
 * yet.
 */
package app.emf.bridge;

import net.dalvavo.project.Project;

import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

/**
 * Gives a project that has no id the guid.
 */
public class ProjectGuidCommand extends RecordingCommand {
	private final Project project;
	private final String guid;

	public ProjectGuidCommand(TransactionalEditingDomain domain, Project project, String guid) {
		super(domain, "Set project guid");
		this.project = project;
		this.guid = guid;
	}

	@Override
	protected boolean prepare() {
		// A project that already has an id makes prepare fail, so its id is never replaced.
		return project.getId() == null;
	}

	@Override
	protected void doExecute() {
		project.setId(guid);
	}
}
