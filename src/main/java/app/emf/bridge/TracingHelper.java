package app.emf.bridge;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.emf.common.EMFPlugin;
import org.slf4j.LoggerFactory;

/**
 * Lets an Eclipse plug-in run without an OSGi framework: what it logs, traces among it, goes to
 * the SLF4J logger named after the plug-in's class.
 */
public class TracingHelper extends EMFPlugin.InternalHelper {
	private final Class<?> pluginClass;

	public TracingHelper(Plugin plugin, Class<?> pluginClass) {
		super(plugin);
		this.pluginClass = pluginClass;
	}

	@Override
	public void log(Object logEntry) {
		if (logEntry instanceof Throwable) {
			LoggerFactory.getLogger(pluginClass).error(String.valueOf(logEntry), (Throwable) logEntry);
		} else {
			LoggerFactory.getLogger(pluginClass).info(String.valueOf(logEntry));
		}
	}
}
