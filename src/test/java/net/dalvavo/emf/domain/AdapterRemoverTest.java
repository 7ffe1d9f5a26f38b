/*
 * Checks what removing one entity and moving another to a second resource, both in a single
 * committed store transaction, do to their adapters. The removed model is expected to keep its
 * content adapter but lose its cross-reference adapter. The moved model is expected to keep both
 * of its adapters.
 */
package net.dalvavo.emf.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.ECrossReferenceAdapter;
import org.eclipse.emf.ecore.util.EContentAdapter;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.UMLFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.dalvavo.golf.model.ProjectStore;

class AdapterRemoverTest {
	private final ProjectStore store = new ProjectStore();

	@AfterEach
	void dispose() {
		store.dispose();
	}

	@Test
	void removedEntityLosesOnlyItsCrossReferenceAdapterAndMovedOneKeepsBoth() throws Exception {
		Model removed = UMLFactory.eINSTANCE.createModel();
		Model moved = UMLFactory.eINSTANCE.createModel();
		Adapter removedOther = new EContentAdapter();
		Adapter movedCrossReferences = new ECrossReferenceAdapter();
		Adapter movedOther = new EContentAdapter();
		// The removed model's cross-reference adapter is created inline and never kept, so the
		// equality check at the end can only pass if exactly that adapter is gone and the content
		// adapter is left.
		removed.eAdapters().addAll(List.of(new ECrossReferenceAdapter(), removedOther));
		moved.eAdapters().addAll(List.of(movedCrossReferences, movedOther));
		store.beginTransaction();
		store.addEntity(removed);
		store.addEntity(moved);
		store.commitTransaction();

		Resource other = store.getDomain().getResourceSet().createResource(URI.createURI("other.auml"));
		store.beginTransaction();
		// Removal and the move happen in one transaction, so the commit sees both changes
		// together.
		store.removeEntity(removed);
		other.getContents().add(moved);
		store.commitTransaction();

		assertEquals(List.of(removedOther), removed.eAdapters());
		// Only containment is checked, not equality, so the store may add adapters to the moved
		// model without failing this test.
		assertTrue(moved.eAdapters().containsAll(List.of(movedCrossReferences, movedOther)));
	}
}
