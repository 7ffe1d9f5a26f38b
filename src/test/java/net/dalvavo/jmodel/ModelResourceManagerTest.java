/*
 * Checks the model resource manager's queries over one committed model. They cover element and
 * classifier lists with their orders, operations, state machines and qualified names. Further
 * tests cover the standard type library and profile, a missing file, and the version recorded on
 * save. Setup builds model, pkg, Second, First and an operation "run" on First, then commits the
 * model in one transaction.
 */
package net.dalvavo.jmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.uml2.uml.Class;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Package;
import org.eclipse.uml2.uml.UMLFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.emf.bridge.ElementQuery;
import net.dalvavo.golf.model.ProjectStore;
import net.dalvavo.project.ProjectManager;

class ModelResourceManagerTest {
	private final ModelResourceManager manager = new ModelResourceManager();
	private Model model;
	private Package pkg;
	private Class first;
	private Class second;

	@BeforeEach
	void createModel() throws Exception {
		model = UMLFactory.eINSTANCE.createModel();
		model.setName("model");
		pkg = model.createNestedPackage("pkg");
		// Second is created before First, so creation order and name order differ; the expected
		// lists below tell which query keeps which order.
		second = pkg.createOwnedClass("Second", false);
		first = pkg.createOwnedClass("First", false);
		first.createOwnedOperation("run", null, null);
		manager.beginTransaction();
		manager.addEntity(model);
		manager.commitTransaction();
	}

	@AfterEach
	void dispose() {
		manager.dispose();
	}

	@Test
	void queriesAnswerOverTheProjectModels() {
		// Containment order: the model, its package, the classes in creation order, then the
		// operation owned by First.
		assertEquals(List.of(model, pkg, second, first, first.getOwnedOperations().get(0)), manager.getAllElements());
		assertEquals(List.of(second), manager.findElements(
				new ElementQuery<>(Class.class, c -> c.getOwnedOperations().isEmpty(), null)));
		// getClassifiers keeps creation order, while getClassifierList and getOwnedClassifiers
		// give name order.
		assertEquals(List.of("Second", "First"), names(manager.getClassifiers()));
		assertEquals(List.of("First", "Second"), names(manager.getClassifierList()));
		assertEquals(List.of(first), List.of(manager.getClassifierIterator("First").next()));
		assertEquals(List.of(first, second), manager.getOwnedClassifiers(pkg));
		assertEquals(List.of("run"), names(manager.getOperations()));
		assertTrue(manager.getStateMachines().isEmpty());
		// The qualified name joins the owners' names with "::".
		assertEquals("model::pkg::First", manager.getClassifierName(first));
	}

	@Test
	void typesAndProfileComeFromTheStandardLibrariesAndOnlyTheModelLibraryIsQueried() {
		assertEquals("String", manager.findType("String").getName());
		manager.applyProfileTo(model);
		// Applying the profile adds StandardProfile as the model's only applied profile.
		assertEquals(List.of("StandardProfile"), names(model.getAppliedProfiles()));
		// Of the loaded libraries, only the model library's classifiers count; the profile's stereotypes do not.
		assertEquals(List.of("Second", "First", "Boolean", "Integer", "Real", "String", "UnlimitedNatural"),
				names(manager.getClassifiers()));
	}

	@Test
	void missingResourceIsNotLoaded(@TempDir Path dir) {
		// A file that does not exist gives false instead of an exception.
		assertFalse(manager.loadResource(dir.resolve("missing.uml").toString()));
	}

	@Test
	void saveRecordsTheModelVersion(@TempDir Path dir) throws Exception {
		String file = dir.resolve("versioned.axmp").toString();
		// The manager already holds the committed model; saving it must leave the project clean.
		manager.saveAs(file);
		assertFalse(manager.isProjectDirty());
		ProjectStore opened = new ProjectStore();
		opened.open(file);
		assertEquals("1.1", ProjectManager.findProject(opened.getDomain().getResourceSet()).getVersionHistory().getVersion());
		opened.dispose();

		ModelResourceManager clean = new ModelResourceManager();
		// On a fresh manager, refreshing the version must set "1.1" without marking the project
		// dirty and without leaving an undoable command on the stack.
		clean.refreshModelVersion(clean.createHelper());
		assertEquals("1.1", ProjectManager.findProject(clean.getDomain().getResourceSet()).getVersionHistory().getVersion());
		assertFalse(clean.isProjectDirty());
		assertFalse(clean.getDomain().getCommandStack().canUndo());
		clean.dispose();
	}

	private static List<String> names(List<? extends NamedElement> elements) {
		return elements.stream().map(NamedElement::getName).collect(Collectors.toList());
	}
}
