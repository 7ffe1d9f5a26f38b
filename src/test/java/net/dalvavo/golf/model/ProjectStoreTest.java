/*
 * Covers the store's life cycle. A committed entity makes the project dirty and an aborted one
 * leaves the store empty. A saved file opens in a fresh store, and a backup copy appears when the
 * backup system property is set. An entity that already has a container is refused.
 */
package net.dalvavo.golf.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.UMLFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectStoreTest {
	/**
	 * Set as a system property; dispose clears it so the backup setting cannot leak into later
	 * tests.
	 */
	private static final String BACKUP_PREFERENCE = "file.create_backup_file_project_file";

	private final ProjectStore store = new ProjectStore();

	@AfterEach
	void dispose() {
		store.dispose();
		System.clearProperty(BACKUP_PREFERENCE);
	}

	@Test
	void committedEntityMakesTheStoreDirtyAndAbortedOneLeavesNothing() throws Exception {
		assertFalse(store.isProjectDirty());
		assertTrue(store.isEmpty());

		store.beginTransaction();
		store.addEntity(model("aborted"));
		store.abortTransaction();
		assertTrue(store.isEmpty());
		assertEquals(0, store.size());

		store.beginTransaction();
		store.addEntity(model("kept"));
		assertTrue(store.commitTransaction());
		assertTrue(store.isProjectDirty());
		assertFalse(store.isEmpty());
		assertEquals(List.of("kept"), names(store));
	}

	@Test
	void savedProjectOpensInANewStoreWithABackupOfTheFormerFile(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("saved.axmp");
		store.beginTransaction();
		store.addEntity(model("first"));
		store.addEntity(model("second"));
		store.commitTransaction();
		// saveAs is expected to clear the dirty flag that the commit set.
		store.saveAs(file.toString());
		assertFalse(store.isProjectDirty());

		ProjectStore opened = new ProjectStore();
		opened.open(file.toString());
		assertEquals(List.of("first", "second"), names(opened));
		assertFalse(opened.isProjectDirty());
		opened.dispose();

		// The backup property is set only after the first save. The file is read before the second
		// save, so the .bak copy must equal the content the first save wrote.
		System.setProperty(BACKUP_PREFERENCE, "true");
		String firstSave = Files.readString(file);
		store.save();
		assertEquals(firstSave, Files.readString(dir.resolve("saved.axmp.bak")));
	}

	@Test
	void containedObjectIsRefused() throws Exception {
		Model owner = model("owner");
		store.beginTransaction();
		// The class is owned by the model, so addEntity must throw; the transaction is aborted
		// afterwards so that dispose does not meet an open one.
		assertThrows(ContainmentException.class, () -> store.addEntity(owner.createOwnedClass("Owned", false)));
		store.abortTransaction();
	}

	private static Model model(String name) {
		Model model = UMLFactory.eINSTANCE.createModel();
		model.setName(name);
		return model;
	}

	private static List<String> names(ProjectStore store) {
		// Only Model entries are named; any other kind of entity in the list is skipped.
		return store.getEntityList().stream().filter(Model.class::isInstance)
				.map(entity -> ((NamedElement) entity).getName()).collect(Collectors.toList());
	}
}
