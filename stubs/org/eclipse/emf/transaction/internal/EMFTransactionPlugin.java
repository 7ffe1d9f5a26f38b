/*
 * Replacement for EMF Transaction: its plug-in. An Implementation becomes the plug-in when it is
 * built; without one, nothing is traced.
 */
package org.eclipse.emf.transaction.internal;

import org.eclipse.emf.common.EMFPlugin;
import org.eclipse.emf.common.util.ResourceLocator;

public final class EMFTransactionPlugin extends EMFPlugin {
    public static final EMFTransactionPlugin INSTANCE = new EMFTransactionPlugin();

    private static Implementation plugin;

    private EMFTransactionPlugin() {
        super(new ResourceLocator[0]);
    }

    @Override
    public ResourceLocator getPluginResourceLocator() {
        return plugin;
    }

    public static Implementation getPlugin() {
        return plugin;
    }

    public static String getPluginId() {
        return "org.eclipse.emf.transaction";
    }

    public static class Implementation extends EclipsePlugin {
        public Implementation() {
            plugin = this;
        }
    }
}
