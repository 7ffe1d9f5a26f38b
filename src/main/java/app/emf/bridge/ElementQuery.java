package app.emf.bridge;

import java.util.Comparator;
import java.util.function.Predicate;

import org.eclipse.emf.ecore.EObject;

/**
 * Which model elements a query finds, and their order.
 *
 * @param <T> the type of the elements found
 */
public class ElementQuery<T extends EObject> {
	/** Every element, in model order. */
	public static final ElementQuery<EObject> ALL = new ElementQuery<>(EObject.class, null, null);

	private final Class<T> elementType;
	private final Predicate<? super T> condition;
	private final Comparator<? super T> comparator;

	/**
	 * @param condition what the elements of the type must meet; null for all of them
	 * @param comparator the order of the result; null for model order
	 */
	public ElementQuery(Class<T> elementType, Predicate<? super T> condition, Comparator<? super T> comparator) {
		this.elementType = elementType;
		this.condition = condition;
		this.comparator = comparator;
	}

	public Class<T> getElementType() {
		return elementType;
	}

	public boolean matches(EObject element) {
		return elementType.isInstance(element) && (condition == null || condition.test(elementType.cast(element)));
	}

	public Comparator<? super T> getComparator() {
		return comparator;
	}
}
