package app.emf.bridge;

import net.dalvavo.project.Project;
import net.dalvavo.project.ProjectFactory;
import net.dalvavo.project.ProjectManager;
import net.dalvavo.project.VersionHistory;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

/**
 * Commands that upgrade a project's models from one model version to another.
 */
public final class ModelUpgradeCommands {
	private ModelUpgradeCommands() {
	}

	/**
	 * Records the new version in the project's version history. It can execute when the project
	 * has recorded no version yet or the old one.
	 */
	public static Command create(TransactionalEditingDomain domain, String from, String to) {
		Project project = ProjectManager.findProject(domain.getResourceSet());
		return new RecordingCommand(domain, "Upgrade model version") {
			@Override
			protected boolean prepare() {
				if (project == null) {
					return false;
				}
				VersionHistory recorded = project.getVersionHistory();
				return recorded == null || from.equals(recorded.getVersion());
			}

			@Override
			protected void doExecute() {
				VersionHistory versionHistory = ProjectFactory.eINSTANCE.createVersionHistory();
				versionHistory.setProjectId(project.getId());
				versionHistory.setVersion(to);
				versionHistory.setTimestamp(System.currentTimeMillis());
				project.setVersionHistory(versionHistory);
			}
		};
	}
}
