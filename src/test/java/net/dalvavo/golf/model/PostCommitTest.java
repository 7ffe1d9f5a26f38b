/*
 * Exercises what the project store delivers after a commit. Undo listeners get one edit per
 * transaction. Store and entity-change listeners get the edit units. Entity observers are updated
 * inside the transaction or after it. Aborted and no-undo transactions give nothing. The shared
 * updates list is filled only through record, as "observer entity value state", and storeEvents
 * only by the listener added after setup, so each test sees just its own transactions.
 */
package net.dalvavo.golf.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.undo.UndoableEdit;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.notify.impl.NotifierImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.impl.InternalTransaction;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.UMLFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.emf.bridge.DeferredObserver;
import net.dalvavo.jmodel.JmodelPackage;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.UMLDiagram;
import net.dalvavo.model.extension.ExtensionPackage;
import net.dalvavo.model.extension.Preferences;
import net.dalvavo.project.ProjectManager;

class PostCommitTest {
	private final ProjectStore store = new ProjectStore();
	private final List<String> updates = new ArrayList<>();
	private final List<EntityChangeEvent> storeEvents = new ArrayList<>();
	private Model first;
	private Model second;

	@BeforeEach
	void addTwoModels() throws Exception {
		first = model("first");
		second = model("second");
		store.beginTransaction();
		store.addEntity(first);
		store.addEntity(second);
		store.commitTransaction();
		// The listener is added after the setup commit, so adding the two models never shows up in
		// storeEvents.
		store.addStoreListener(event -> storeEvents.add(event));
	}

	@AfterEach
	void dispose() {
		store.dispose();
	}

	@Test
	void undoableEditUndoesAndRedoesTheChangeWithoutRecordingAnother() throws Exception {
		List<UndoableEdit> edits = new ArrayList<>();
		store.addUndoListener(event -> edits.add(event.getEdit()));
		renameBoth();
		assertEquals(1, edits.size());

		// Undo runs inside an undo/redo transaction; the final size check expects that neither
		// undo nor redo records a second edit.
		store.beginUndoRedoTransaction();
		edits.get(0).undo();
		store.commitTransaction();
		assertEquals(List.of("first", "second"), List.of(first.getName(), second.getName()));

		store.beginUndoRedoTransaction();
		edits.get(0).redo();
		store.commitTransaction();
		assertEquals(List.of("first renamed", "second renamed"), List.of(first.getName(), second.getName()));
		assertEquals(1, edits.size());
	}

	@Test
	void listenersGetTheEditUnitsAndRemovalOverridesAnAddInTheSameTransaction() throws Exception {
		List<String> entityEvents = new ArrayList<>();
		// The transaction state is read when the listener runs; the expected "none 2" means entity
		// listeners are called once no transaction is active, with two units for the two renamed
		// models.
		store.addEntityChangeListener(event -> entityEvents.add(transactionState() + " " + event.getEditUnits().length));
		renameBoth();
		assertEquals(1, storeEvents.size());
		assertArrayEquals(new EditUnit[] { new EntityEditUnit(first, 1), new EntityEditUnit(second, 1) },
				storeEvents.get(0).getEditUnits());
		assertEquals(List.of("none 2"), entityEvents);

		store.beginTransaction();
		// The package and its class are created and removed in the same transaction. The expected
		// units list each of them once, and both carry 2 as the second argument.
		org.eclipse.uml2.uml.Package temporary = first.createNestedPackage("temporary");
		org.eclipse.uml2.uml.Class inner = temporary.createOwnedClass("Inner", false);
		first.getPackagedElements().remove(temporary);
		store.commitTransaction();
		assertArrayEquals(new EditUnit[] { new EntityEditUnit(temporary, 2), new EntityEditUnit(inner, 2) },
				storeEvents.get(1).getEditUnits());
	}

	@Test
	void transactionsThatAreNotUndoableGiveNoEvents() throws Exception {
		store.beginTransaction();
		first.setName("aborted");
		store.abortTransaction();

		// The package-visible editingDomain is used directly to open a transaction with the
		// no_undo option; its commit, like the abort above, must add nothing to storeEvents.
		InternalTransaction noUndo = store.editingDomain.startTransaction(false, Map.of("no_undo", true));
		first.setName("no undo");
		noUndo.commit();
		assertTrue(storeEvents.isEmpty());
	}

	@Test
	void observersAreUpdatedInsideTheTransactionOrAfterTheCommit() throws Exception {
		ObservingNotifier precommit = new ObservingNotifier("precommit");
		first.eAdapters().add(precommit);
		precommit.eAdapters().add(new Observer("sub"));
		Deferred deferred = new Deferred();
		second.eAdapters().add(deferred);

		renameBoth();
		// Trace: precommit hears first's rename with value null while the write transaction is
		// open. Then deferred hears second with 0 in a read transaction. Then sub, which is
		// attached to precommit rather than to a model, is reported with the notifier's toString,
		// "precommit".
		assertEquals(List.of("precommit first renamed null write", "deferred second renamed 0 read", "sub precommit null read"),
				updates);
		// Of the three observers, only the one marked as deferred is listed in the event.
		assertEquals(List.of(deferred), List.copyOf(storeEvents.get(0).getObservers()));
	}

	@Test
	void styleChangeOfTheProjectMarksThePresentationsWithThatStyle() throws Exception {
		UMLDiagram diagram = (UMLDiagram) EcoreUtil.create(JmodelPackage.Literals.UML_DIAGRAM);
		Presentation styled = (Presentation) EcoreUtil.create(JmodelPackage.Literals.PRESENTATION);
		styled.getStyleMap().put("font", "bold");
		Presentation plain = (Presentation) EcoreUtil.create(JmodelPackage.Literals.PRESENTATION);
		diagram.getOwnedElements().add(styled);
		diagram.getOwnedElements().add(plain);
		Preferences preferences = (Preferences) EcoreUtil.create(ExtensionPackage.Literals.PREFERENCES);
		store.beginTransaction();
		store.addEntity(diagram);
		ProjectManager.findProject(store.getDomain().getResourceSet()).setPreferences(preferences);
		store.commitTransaction();
		// The observers are attached after the setup commit, so adding the diagram and the
		// preferences never reaches them.
		styled.eAdapters().add(new Observer("styled"));
		plain.eAdapters().add(new Observer("plain"));

		store.beginTransaction();
		preferences.getProperties().put("font.size", "12");
		store.commitTransaction();
		assertEquals(1, updates.size());
		// Only the prefix is checked, because the rest holds the presentation's default toString
		// and a value the test does not fix; the size check already shows the unstyled
		// presentation got no update.
		assertTrue(updates.get(0).startsWith("styled "), updates.get(0));
	}

	private void renameBoth() throws Exception {
		store.beginTransaction();
		first.setName("first renamed");
		second.setName("second renamed");
		store.commitTransaction();
	}

	private String transactionState() {
		InternalTransaction active = store.editingDomain.getActiveTransaction();
		// A missing transaction and an inactive one both count as "none"; otherwise the
		// transaction's read-only flag picks "read" or "write".
		return active == null || !active.isActive() ? "none" : active.isReadOnly() ? "read" : "write";
	}

	private void record(String observer, Notifier notifier, Object value) {
		// Models are shown by name, and any other notifier by String.valueOf, which for the test's
		// own classes is their given name.
		String entity = notifier instanceof Model ? ((Model) notifier).getName() : String.valueOf(notifier);
		updates.add(observer + " " + entity + " " + value + " " + transactionState());
	}

	private static Model model(String name) {
		Model model = UMLFactory.eINSTANCE.createModel();
		model.setName(name);
		return model;
	}

	/**
	 * An adapter that records each update, so it can sit in any notifier's adapter list.
	 */
	private class Observer extends AdapterImpl implements EntityObserver {
		private final String name;

		Observer(String name) {
			this.name = name;
		}

		@Override
		public void update(Notifier notifier, Object value) {
			record(name, notifier, value);
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * The DeferredObserver marker is all that separates it from Observer; the tests expect it to
	 * be called after the commit in a read transaction.
	 */
	private class Deferred extends Observer implements DeferredObserver {
		Deferred() {
			super("deferred");
		}
	}

	/**
	 * Both an adapter, which is attached to first, and a notifier that carries its own adapters,
	 * as the "sub" observer does. notifyChanged is empty, so only update calls record.
	 */
	private class ObservingNotifier extends NotifierImpl implements Adapter, EntityObserver {
		private final String name;
		private Notifier target;

		ObservingNotifier(String name) {
			this.name = name;
		}

		@Override
		public void update(Notifier notifier, Object value) {
			record(name, notifier, value);
		}

		@Override
		public void notifyChanged(Notification notification) {
		}

		@Override
		public Notifier getTarget() {
			return target;
		}

		@Override
		public void setTarget(Notifier newTarget) {
			target = newTarget;
		}

		@Override
		public boolean isAdapterForType(Object type) {
			return false;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
