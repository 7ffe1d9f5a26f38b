package net.dalvavo.golf.model;

import com.google.common.base.Predicate;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.common.notify.Notifier;

/**
 * Finds the observers of notifiers.
 */
final class AdapterUtil {
	/**
	 * Observers that are notifiers themselves are updated inside the transaction, so that their
	 * own observers hear of it; the others wait for the post-commit task.
	 */
	static final Predicate<EntityObserver> deferPredicate = Notifier.class::isInstance;

	private AdapterUtil() {
	}

	/** The adapters of the notifier that are entity observers. */
	static List<EntityObserver> observersOf(Notifier notifier) {
		return notifier.eAdapters().stream().filter(EntityObserver.class::isInstance)
				.map(EntityObserver.class::cast).collect(Collectors.toList());
	}
}
