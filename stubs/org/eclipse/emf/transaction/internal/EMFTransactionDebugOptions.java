/*
 * Replacement for EMF Transaction: the names of its debug (tracing) options.
 */
package org.eclipse.emf.transaction.internal;

public final class EMFTransactionDebugOptions {
    public static final String DEBUG = EMFTransactionPlugin.getPluginId() + "/debug";
    public static final String EXCEPTIONS_CATCHING = DEBUG + "/exceptions/catching";
    public static final String EXCEPTIONS_THROWING = DEBUG + "/exceptions/throwing";
    public static final String METHODS_ENTERING = DEBUG + "/methods/entering";
    public static final String METHODS_EXITING = DEBUG + "/methods/exiting";
    public static final String LOCKING = DEBUG + "/locking";
    public static final String TRANSACTIONS = DEBUG + "/transactions";

    private EMFTransactionDebugOptions() {
    }
}
