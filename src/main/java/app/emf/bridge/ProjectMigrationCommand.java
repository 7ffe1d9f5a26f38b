/*
 * Recording command that collects the UML Model roots of every project resource into a new facet
 * named UML_FACET and adds that facet to the project.
 */
package app.emf.bridge;

import java.util.List;
import java.util.stream.Collectors;

import net.dalvavo.project.Facet;
import net.dalvavo.project.Project;
import net.dalvavo.project.ProjectFactory;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.uml2.uml.Model;

/**
 * Migrates a project written before facets: its UML models get the UML facet.
 */
public class ProjectMigrationCommand extends RecordingCommand {
	static final String UML_FACET = "net.dalvavo.uml2.uml";

	private final Project project;

	public ProjectMigrationCommand(TransactionalEditingDomain domain, Project project) {
		super(domain, "Migrate project");
		this.project = project;
	}

	@Override
	protected boolean prepare() {
		// The command can execute only when the project lacks the facet and has at least one
		// model, so it runs at most once per project.
		return project.getFacet(UML_FACET) == null && !models().isEmpty();
	}

	@Override
	protected void doExecute() {
		Facet facet = ProjectFactory.eINSTANCE.createFacet();
		facet.setNsUri(UML_FACET);
		facet.getModels().addAll(models());
		project.getFacets().add(facet);
	}

	private List<EObject> models() {
		// Only each resource's root objects are checked; a Model nested below another root is not
		// collected.
		return project.getResources().stream().flatMap(resource -> resource.getContents().stream())
				.filter(Model.class::isInstance).collect(Collectors.toList());
	}
}
