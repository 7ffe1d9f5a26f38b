/*
 * Creates editing domains through EditingDomainManager with the project namespace id and checks
 * three behaviours of the resulting ModelEditingDomain: deletion goes through DeleteCommandImpl, a
 * change to a read-only resource prints no read-only message on standard error while a listener's
 * rollback reason is still printed, and a ProjectStore domain treats its own project resource as
 * writable even when marked read-only.
 */
package app.emf.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.edit.command.AddCommand;
import org.eclipse.emf.edit.command.DeleteCommand;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.ResourceSetListenerImpl;
import org.eclipse.emf.transaction.RollbackException;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.impl.EditingDomainManager;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.UMLFactory;
import org.junit.jupiter.api.Test;

import net.dalvavo.golf.model.ProjectStore;

class ModelEditingDomainTest {

    @Test
    void domainOfTheProjectIdDeletesAnElement() {
        // Each test creates its own domain, so listeners and read-only marks do not carry over
        // between tests.
        TransactionalEditingDomain domain = EditingDomainManager.getInstance()
                .createEditingDomain(ModelEditingDomain.PROJECT_NAMESPACE);
        assertInstanceOf(ModelEditingDomain.class, domain);

        Resource resource = domain.getResourceSet().createResource(URI.createURI("model.auml"));
        Model model = UMLFactory.eINSTANCE.createModel();
        // The model and then the class are added through the command stack, so each change runs in
        // a transaction of the domain.
        domain.getCommandStack().execute(AddCommand.create(domain, resource, null, model));
        domain.getCommandStack().execute(AddCommand.create(domain, model, null,
                UMLFactory.eINSTANCE.createClass()));
        assertEquals(1, model.getOwnedTypes().size());

        // DeleteCommand.create asks the domain for the command, so this shows the domain supplies
        // its own delete command before it runs.
        Command delete = DeleteCommand.create(domain, model.getOwnedTypes().get(0));
        assertInstanceOf(DeleteCommandImpl.class, delete);
        domain.getCommandStack().execute(delete);
        assertTrue(model.getOwnedTypes().isEmpty());
    }

    @Test
    void rollbackErrorsAreDroppedOnlyWhenAccepted() {
        TransactionalEditingDomain domain = EditingDomainManager.getInstance()
                .createEditingDomain(ModelEditingDomain.PROJECT_NAMESPACE);
        // The mark goes into the domain's read-only map; the add that follows must leave the
        // contents empty and print no text containing Read-only.
        Resource resource = domain.getResourceSet().createResource(URI.createURI("library.auml"));
        ((AdapterFactoryEditingDomain) domain).getResourceToReadOnlyMap().put(resource, true);

        String errors = capturingErrors(() -> domain.getCommandStack()
                .execute(AddCommand.create(domain, resource, null, UMLFactory.eINSTANCE.createModel())));
        assertTrue(resource.getContents().isEmpty());
        assertFalse(errors.contains("Read-only"), errors);

        Resource writable = domain.getResourceSet().createResource(URI.createURI("model.auml"));
        // Added only after the first part, this listener rolls back every later transaction with
        // the status message refused, which must then appear in the captured output.
        domain.addResourceSetListener(new ResourceSetListenerImpl() {
            @Override
            public Command transactionAboutToCommit(ResourceSetChangeEvent event) throws RollbackException {
                throw new RollbackException(new Status(IStatus.ERROR, "test", "refused"));
            }
        });
        errors = capturingErrors(() -> domain.getCommandStack()
                .execute(AddCommand.create(domain, writable, null, UMLFactory.eINSTANCE.createModel())));
        assertTrue(writable.getContents().isEmpty());
        assertTrue(errors.contains("refused"), errors);
    }

    @Test
    void readOnlyResourceOfTheProjectIsWritable() throws Exception {
        ProjectStore store = new ProjectStore();
        store.beginTransaction();
        Model model = UMLFactory.eINSTANCE.createModel();
        store.addEntity(model);
        store.commitTransaction();
        AdapterFactoryEditingDomain domain = (AdapterFactoryEditingDomain) store.getDomain();
        Resource projectResource = model.eResource();
        Resource other = domain.getResourceSet().createResource(URI.createURI("other.auml"));
        // Both resources are marked read-only the same way; only the one holding the project's
        // model must still report writable.
        domain.getResourceToReadOnlyMap().put(projectResource, true);
        domain.getResourceToReadOnlyMap().put(other, true);

        assertFalse(domain.isReadOnly(projectResource));
        assertTrue(domain.isReadOnly(other));
        store.dispose();
    }

    private static String capturingErrors(Runnable runnable) {
        // Standard error is swapped for an auto-flushing buffer and restored in finally, so a
        // failing runnable cannot leave it redirected for later tests.
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try {
            runnable.run();
        } finally {
            System.setErr(err);
        }
        return captured.toString();
    }
}
