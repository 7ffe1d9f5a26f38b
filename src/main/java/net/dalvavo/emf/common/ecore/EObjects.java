/*
 * Searches an object's containment chain for the first object that a test accepts. The typed form
 * casts the match, so a miss, or a null start, gives null rather than an exception.
 */
package net.dalvavo.emf.common.ecore;

import java.util.function.Predicate;

import org.eclipse.emf.ecore.EObject;

/**
 * Walks from an object up its containers, the object itself first.
 */
public final class EObjects {
	private EObjects() {
	}

	public static EObject findContainer(Predicate<? super EObject> predicate, EObject object) {
		for (EObject current = object; current != null; current = current.eContainer()) {
			if (predicate.test(current)) {
				return current;
			}
		}
		return null;
	}

	public static <T> T getContainerOfType(Class<T> type, EObject object) {
		return type.cast(findContainer(type::isInstance, object));
	}
}
