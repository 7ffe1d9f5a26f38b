package app.emf.bridge;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A source whose resource set an entity store holds, ready without loading.
 *
 * @param <T> the type of the resource set
 */
public abstract class EntityStoreSourceBase<T> implements ResourceSetSource<T> {

	@Override
	public void load(IProgressMonitor monitor) throws Exception {
	}

	@Override
	public void unload(IProgressMonitor monitor) {
	}
}
