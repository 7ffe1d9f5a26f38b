package app.emf.bridge;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.function.Predicate;

import org.eclipse.emf.transaction.internal.EMFTransactionDebugOptions;
import org.eclipse.emf.transaction.internal.EMFTransactionPlugin;
import org.eclipse.emf.transaction.internal.Tracing;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Enable EMF Transaction debug options based on SLF4J's log level.
 * <p>
 * Each debug option is mapped to the SLF4J logger whose name is the option
 * with its slashes (/) replaced by dots (.). Log levels are mapped like below:
 * <ul>
 * <li>debug: enables general, locking and transaction traces</li>
 * <li>trace: enables method entering and exiting traces</li>
 * <li>info: enables traces related with exceptions handling</li>
 * </ul>
 */
public class TransactionDebugPlugin extends EMFTransactionPlugin.Implementation {
    private static Logger LOG = LoggerFactory.getLogger(TransactionDebugPlugin.class);

    private Map<String, Boolean> debugOptions;

    /**
     * Traces are routed through TracingHelper instead of the inherited helper.
     */
    TransactionDebugPlugin() {
        super();
        helper = new TracingHelper(this, EMFTransactionPlugin.class);
    }

    /**
     * Does nothing when a transaction plugin instance already exists.
     */
    public static void install() {
        if (EMFTransactionPlugin.getPlugin() == null) {
            new TransactionDebugPlugin();
        }
    }

    @Override
    public boolean isDebugging() {
        // Computed once, on the first call. Later changes to logger levels are not picked up.
        if (debugOptions == null) {
            debugOptions = computeDebugOptions();
        }
        // True if any entry remains in the shared map, including entries this class never sets.
        return !debugOptions.isEmpty();
    }

    /**
     * Edits Tracing's shared cachedOptions map in place, so Tracing sees the result. If that field
     * cannot be read, the result is an empty map and debugging stays off.
     */
    private synchronized Map<String, Boolean> computeDebugOptions() {
        Map<String, Boolean> map = readCachedOptions();
        if (map == null) {
            return Collections.emptyMap();
        }
        setDebugOption(map, EMFTransactionDebugOptions.DEBUG, Logger::isDebugEnabled);
        setDebugOption(map, EMFTransactionDebugOptions.EXCEPTIONS_CATCHING, Logger::isInfoEnabled);
        setDebugOption(map, EMFTransactionDebugOptions.EXCEPTIONS_THROWING, Logger::isInfoEnabled);
        setDebugOption(map, EMFTransactionDebugOptions.METHODS_ENTERING, Logger::isTraceEnabled);
        setDebugOption(map, EMFTransactionDebugOptions.METHODS_EXITING, Logger::isTraceEnabled);
        setDebugOption(map, EMFTransactionDebugOptions.LOCKING, Logger::isDebugEnabled);
        setDebugOption(map, EMFTransactionDebugOptions.TRANSACTIONS, Logger::isDebugEnabled);
        return map;
    }

    private Map<String, Boolean> readCachedOptions() {
        try {
            Field field = Tracing.class.getDeclaredField("cachedOptions");
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<String, Boolean> map = (Map<String, Boolean>) field.get(null);
            return map;
        } catch (Exception e) {
            LOG.warn("Failed to intialize EMF Validation Tracing", e);
            return null;
        }
    }

    private void setDebugOption(Map<String, Boolean> options, String option, Predicate<Logger> shouldEnable) {
        // An option "a/b/c" is checked against logger "a.b.c". A disabled option is removed, not
        // stored as false.
        if (shouldEnable.test(LoggerFactory.getLogger(option.replace('/', '.')))) {
            options.put(option, true);
        } else {
            options.remove(option);
        }
    }
}
