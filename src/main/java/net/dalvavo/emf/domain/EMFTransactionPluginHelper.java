/*
 * Supplies the EMF Transaction plugin's implementation when no plugin instance exists, and drives
 * the plugin's tracing options from SLF4J logger levels. The tracing options are loaded lazily on
 * the first isDebugging call. The helper reads the private cachedOptions map of Tracing by
 * reflection and, for each known option key, adds or removes the key depending on whether a logger
 * named after that key, with slashes turned into dots, has the matching level enabled.
 */
package net.dalvavo.emf.domain;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.function.Predicate;

import net.dalvavo.emf.common.util.StandaloneInternalHelper;

import org.eclipse.emf.transaction.internal.EMFTransactionDebugOptions;
import org.eclipse.emf.transaction.internal.EMFTransactionPlugin;
import org.eclipse.emf.transaction.internal.Tracing;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EMFTransactionPluginHelper extends EMFTransactionPlugin.Implementation {

    private static Logger LOGGER = LoggerFactory.getLogger(EMFTransactionPluginHelper.class);

    private Map<String, Boolean> debugOptionMap;

    EMFTransactionPluginHelper(URL baseURL) {
        // The new instance is not stored anywhere here, so init relies on the construction itself
        // to make it the plugin's instance.
        helper = new StandaloneInternalHelper(this, baseURL);
    }

    /**
     * Initialize EMF Trasaction plugin.
     */
    public static void init() {
        // An instance is created only while EMFTransactionPlugin reports no plugin, so repeated
        // calls create nothing more.
        if (EMFTransactionPlugin.getPlugin() == null) {
            new EMFTransactionPluginHelper(EMFTransactionPlugin.INSTANCE.getBaseURL());
        }
    }

    @Override
    public String getSymbolicName() {
        return EMFTransactionPlugin.getPluginId();
    }

    @Override
    public boolean isDebugging() {
        // The map is loaded once and reused; debugging counts as on while at least one option key
        // remains in it.
        if (debugOptionMap == null) {
            debugOptionMap = loadDebugOptions();
        }
        return !debugOptionMap.isEmpty();
    }

    private synchronized Map<String, Boolean> loadDebugOptions() {
        Map<String, Boolean> options = readCachedOptions();

        if (options == null) {
            // When reflection fails, an empty map is cached, so isDebugging stays false and the
            // read is not retried.
            return Collections.emptyMap();
        }

        // Exception options follow INFO, method entry and exit follow TRACE, and the others follow
        // DEBUG. For example, a key a/b/c is checked against the logger a.b.c.
        setOption(options, EMFTransactionDebugOptions.DEBUG, Logger::isDebugEnabled);
        setOption(options, EMFTransactionDebugOptions.EXCEPTIONS_CATCHING, Logger::isInfoEnabled);
        setOption(options, EMFTransactionDebugOptions.EXCEPTIONS_THROWING, Logger::isInfoEnabled);
        setOption(options, EMFTransactionDebugOptions.METHODS_ENTERING, Logger::isTraceEnabled);
        setOption(options, EMFTransactionDebugOptions.METHODS_EXITING, Logger::isTraceEnabled);
        setOption(options, EMFTransactionDebugOptions.LOCKING, Logger::isDebugEnabled);
        setOption(options, EMFTransactionDebugOptions.TRANSACTIONS, Logger::isDebugEnabled);

        // The returned map is Tracing's own map, changed in place, so Tracing sees the same
        // options.
        return options;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Boolean> readCachedOptions() {
        try {
            Field cachedOptions = Tracing.class.getDeclaredField("cachedOptions");
            cachedOptions.setAccessible(true);

            // The field is static, so it is read with a null target.
            return (Map<String, Boolean>) cachedOptions.get(null);
        } catch (Exception e) {
            // Any reflection failure, such as a missing field or denied access, is logged and
            // yields null.
            LOGGER.warn("Failed to intialize EMF Validation Tracing", e);
        }

        return null;
    }

    private void setOption(Map<String, Boolean> options, String key, Predicate<Logger> predicate) {
        Logger logger = LoggerFactory.getLogger(key.replace('/', '.'));
        if (predicate.test(logger)) {
            // An enabled level stores true for the key and a disabled one removes it, so any
            // earlier entry for these keys is replaced by the logger's current state.
            options.put(key, true);
        } else {
            options.remove(key);
        }
    }
}
