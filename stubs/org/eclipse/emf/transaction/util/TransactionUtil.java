/*
 * Replacement for EMF Transaction: finds the transactional editing domain of an object.
 */
package org.eclipse.emf.transaction.util;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

public final class TransactionUtil {
    private TransactionUtil() {
    }

    /** The domain itself when it is of the type asked, else null. */
    public static <T> T getAdapter(TransactionalEditingDomain domain, Class<T> adapterType) {
        return adapterType.isInstance(domain) ? adapterType.cast(domain) : null;
    }

    /**
     * The domain of an object, a resource, a resource set, or of what an adapter is attached to;
     * null when none is transactional.
     */
    public static TransactionalEditingDomain getEditingDomain(Object object) {
        if (object instanceof Resource) {
            object = ((Resource) object).getResourceSet();
        } else if (object instanceof Adapter && !(object instanceof IEditingDomainProvider)) {
            object = ((Adapter) object).getTarget();
        }
        if (object instanceof ResourceSet) {
            object = EcoreUtil.getAdapter(((ResourceSet) object).eAdapters(), IEditingDomainProvider.class);
        }
        EditingDomain domain = object == null ? null : AdapterFactoryEditingDomain.getEditingDomainFor(object);
        return domain instanceof TransactionalEditingDomain ? (TransactionalEditingDomain) domain : null;
    }
}
