/*
 * Checks that creating a ProjectStore puts a TransactionDebugPlugin in place as the transaction
 * plugin, that it turns on exactly three trace options, and that a transaction then writes start
 * and close trace lines to standard error.
 */
package app.emf.bridge;

import static org.eclipse.emf.transaction.internal.EMFTransactionDebugOptions.DEBUG;
import static org.eclipse.emf.transaction.internal.EMFTransactionDebugOptions.EXCEPTIONS_CATCHING;
import static org.eclipse.emf.transaction.internal.EMFTransactionDebugOptions.EXCEPTIONS_THROWING;
import static org.eclipse.emf.transaction.internal.EMFTransactionDebugOptions.LOCKING;
import static org.eclipse.emf.transaction.internal.EMFTransactionDebugOptions.METHODS_ENTERING;
import static org.eclipse.emf.transaction.internal.EMFTransactionDebugOptions.METHODS_EXITING;
import static org.eclipse.emf.transaction.internal.EMFTransactionDebugOptions.TRANSACTIONS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.transaction.internal.EMFTransactionPlugin;
import org.eclipse.emf.transaction.internal.Tracing;
import org.eclipse.uml2.uml.UMLFactory;
import org.junit.jupiter.api.Test;

import net.dalvavo.golf.model.ProjectStore;

class TransactionDebugPluginTest {

    @Test
    void loggerLevelsEnableTheOptionsThatTraceTransactions() throws Exception {
        // The store is made first; the plugin must already be installed by then, and a second
        // install must keep the same instance.
        ProjectStore store = new ProjectStore();
        EMFTransactionPlugin.Implementation plugin = EMFTransactionPlugin.getPlugin();
        assertInstanceOf(TransactionDebugPlugin.class, plugin);
        TransactionDebugPlugin.install();
        assertSame(plugin, EMFTransactionPlugin.getPlugin());

        assertTrue(plugin.isDebugging());
        List<String> options = List.of(DEBUG, EXCEPTIONS_CATCHING, EXCEPTIONS_THROWING, METHODS_ENTERING,
                METHODS_EXITING, LOCKING, TRANSACTIONS);
        // filter keeps the order of options, so the expected list follows it: only exception
        // catching, exception throwing and transactions trace, not method entry, exit or locking.
        assertEquals(List.of(EXCEPTIONS_CATCHING, EXCEPTIONS_THROWING, TRANSACTIONS),
                options.stream().filter(Tracing::shouldTrace).collect(Collectors.toList()));

        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Standard error is captured only around one transaction; finally restores it and disposes
        // the store even when the transaction fails.
        System.setErr(new PrintStream(captured, true));
        try {
            store.beginTransaction();
            store.addEntity(UMLFactory.eINSTANCE.createModel());
            store.commitTransaction();
        } finally {
            System.setErr(err);
            store.dispose();
        }
        // Both markers must appear, so the trace covers the start and the close of the
        // transaction.
        assertTrue(captured.toString().contains("Started"), captured.toString());
        assertTrue(captured.toString().contains("Closed"), captured.toString());
    }
}
