package app.emf.bridge;

import java.util.HashMap;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.transaction.TransactionalCommandStack;
import org.eclipse.emf.transaction.impl.TransactionalEditingDomainImpl;

/**
 * Transactional editing domain that tells read-only resources from their URIs: resources of
 * archives and of URIs that are neither files nor platform resources are read-only.
 */
public class ProjectEditingDomainBase extends TransactionalEditingDomainImpl {

	public ProjectEditingDomainBase(AdapterFactory adapterFactory, TransactionalCommandStack commandStack,
			ResourceSet resourceSet) {
		super(adapterFactory, commandStack, resourceSet);
		resourceToReadOnlyMap = new HashMap<>();
	}
}
