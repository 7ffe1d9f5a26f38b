/*
 * Replacement for EMF Transaction: traces through the plug-in's log when the plug-in is debugging
 * and the option is on in cachedOptions.
 */
package org.eclipse.emf.transaction.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Tracing {
    private static final Map<String, Boolean> cachedOptions = new ConcurrentHashMap<>();

    private Tracing() {
    }

    public static boolean shouldTrace(String option) {
        EMFTransactionPlugin.Implementation plugin = EMFTransactionPlugin.getPlugin();
        return plugin != null && plugin.isDebugging() && Boolean.TRUE.equals(cachedOptions.get(option));
    }

    public static void trace(String message) {
        EMFTransactionPlugin.getPlugin().log("[" + EMFTransactionPlugin.getPluginId() + "] " + message);
    }
}
