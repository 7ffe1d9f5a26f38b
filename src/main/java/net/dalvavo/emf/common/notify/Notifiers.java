/*
 * Removes every adapter of a notifier that the predicate accepts, and reports whether any adapter
 * was removed.
 */
package net.dalvavo.emf.common.notify;

import java.util.function.Predicate;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;

/**
 * Helpers on the adapters of a notifier.
 */
public final class Notifiers {
	private Notifiers() {
	}

	public static boolean removeAdapterIf(Notifier notifier, Predicate<? super Adapter> predicate) {
		return notifier.eAdapters().removeIf(predicate);
	}
}
