package app.emf.bridge;

import com.google.common.base.Predicate;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * What a comparison compares: the sides, and the filters of the resources and objects it looks at.
 */
public class ComparisonModel {
	private final Notifier left;
	private final Notifier right;
	private final Notifier ancestor;
	private Predicate<? super Resource> resourceFilter;
	private Predicate<? super EObject> objectFilter;

	/**
	 * @param ancestor the common ancestor of a three-way comparison, or null
	 */
	public ComparisonModel(Notifier left, Notifier right, Notifier ancestor) {
		this.left = left;
		this.right = right;
		this.ancestor = ancestor;
	}

	public Notifier getLeft() {
		return left;
	}

	public Notifier getRight() {
		return right;
	}

	public Notifier getAncestor() {
		return ancestor;
	}

	/** Keeps the resources that are compared. */
	public Predicate<? super Resource> getResourceFilter() {
		return resourceFilter;
	}

	public void setResourceFilter(Predicate<? super Resource> resourceFilter) {
		this.resourceFilter = resourceFilter;
	}

	/** Keeps the objects that are compared. */
	public Predicate<? super EObject> getObjectFilter() {
		return objectFilter;
	}

	public void setObjectFilter(Predicate<? super EObject> objectFilter) {
		this.objectFilter = objectFilter;
	}
}
