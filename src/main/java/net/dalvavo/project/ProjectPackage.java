/*
 * Builds the project metamodel at run time: the VersionHistory, Facet and Project classes, each
 * created with its interface and Impl constructor, with their attributes and references, and a
 * Literals interface that exposes each feature.
 */
package net.dalvavo.project;

import net.dalvavo.emf.common.ecore.DynamicPackage;
import net.dalvavo.model.extension.ExtensionPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * The project model: a Project with its facets, preferences and version history.
 */
public class ProjectPackage extends DynamicPackage {
	public static final String eNS_URI = "http://dalvavo.net/project/1.0.0";

	public static final ProjectPackage eINSTANCE = new ProjectPackage();

	/**
	 * Field initializers run in textual order after the super constructor, so VersionHistory must
	 * exist before Facet refers to it and Facet before Project; reordering would pass a null type.
	 */
	final EClass versionHistory = eClass("VersionHistory", VersionHistory.class, VersionHistoryImpl::new);
	final EAttribute versionHistoryProjectId = attribute(versionHistory, "projectId", EcorePackage.Literals.ESTRING);
	final EAttribute versionHistoryVersion = attribute(versionHistory, "version", EcorePackage.Literals.ESTRING);
	final EAttribute versionHistoryTimestamp = attribute(versionHistory, "timestamp", EcorePackage.Literals.ELONG);

	final EClass facet = eClass("Facet", Facet.class, FacetImpl::new);
	final EAttribute facetNsUri = attribute(facet, "nsUri", EcorePackage.Literals.ESTRING);
	final EAttribute facetName = attribute(facet, "name", EcorePackage.Literals.ESTRING);
	final EAttribute facetEnabled = attribute(facet, "enabled", EcorePackage.Literals.EBOOLEAN);
	final EReference facetVersionHistory = reference(facet, "versionHistory", versionHistory, true, false);
	final EReference facetModels = reference(facet, "models", EcorePackage.Literals.EOBJECT, false, true);

	final EClass project = eClass("Project", Project.class, ProjectImpl::new);
	final EAttribute projectId = attribute(project, "id", EcorePackage.Literals.ESTRING);
	final EAttribute projectModified = attribute(project, "modified", EcorePackage.Literals.EBOOLEAN);
	final EReference projectFacets = reference(project, "facets", facet, true, true);
	final EReference projectPreferences = reference(project, "preferences",
			ExtensionPackage.Literals.PREFERENCES, true, false);
	final EReference projectVersionHistory = reference(project, "versionHistory", versionHistory, true, false);

	/**
	 * super runs before the field initializers, so name and namespace are set before any class is
	 * added; the two lines below adjust features already built.
	 */
	private ProjectPackage() {
		super("project", eNS_URI);
		// A facet whose enabled value was never set reads as true.
		facetEnabled.setDefaultValueLiteral("true");
		// Transient features are not saved, so a loaded project starts with modified at its false
		// default.
		projectModified.setTransient(true);
	}

	/**
	 * Reading any constant initializes eINSTANCE first; the constants are the package's own
	 * feature objects, so identity checks such as ProjectManager's comparison with
	 * PROJECT__MODIFIED hold.
	 */
	public interface Literals {
		EClass PROJECT = eINSTANCE.project;
		EAttribute PROJECT__ID = eINSTANCE.projectId;
		EAttribute PROJECT__MODIFIED = eINSTANCE.projectModified;
		EReference PROJECT__FACETS = eINSTANCE.projectFacets;
		EReference PROJECT__PREFERENCES = eINSTANCE.projectPreferences;
		EReference PROJECT__VERSION_HISTORY = eINSTANCE.projectVersionHistory;
		EClass FACET = eINSTANCE.facet;
		EAttribute FACET__NS_URI = eINSTANCE.facetNsUri;
		EAttribute FACET__NAME = eINSTANCE.facetName;
		EAttribute FACET__ENABLED = eINSTANCE.facetEnabled;
		EReference FACET__VERSION_HISTORY = eINSTANCE.facetVersionHistory;
		EReference FACET__MODELS = eINSTANCE.facetModels;
		EClass VERSION_HISTORY = eINSTANCE.versionHistory;
		EAttribute VERSION_HISTORY__PROJECT_ID = eINSTANCE.versionHistoryProjectId;
		EAttribute VERSION_HISTORY__VERSION = eINSTANCE.versionHistoryVersion;
		EAttribute VERSION_HISTORY__TIMESTAMP = eINSTANCE.versionHistoryTimestamp;
	}
}
