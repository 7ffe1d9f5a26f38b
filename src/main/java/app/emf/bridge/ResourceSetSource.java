package app.emf.bridge;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.notify.Notifier;

/**
 * One side of a comparison: a resource set, loaded before the comparison and unloaded after it.
 *
 * @param <T> the type of the resource set
 */
public interface ResourceSetSource<T> {
	/** What is compared. */
	Notifier getNotifier();

	/** The resource set. */
	Object get();

	void load(IProgressMonitor monitor) throws Exception;

	void unload(IProgressMonitor monitor);
}
