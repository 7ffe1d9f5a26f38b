/*
 * Tracks which EMF notifiers changed during a transaction and, in a precommit recording command,
 * pushes updates to the entity observers attached to them. prepareCommand gathers changed
 * notifiers from notifications, widening the set to every diagram presentation affected by a
 * changed project-level style key. It returns a command only when something changed. Executing
 * that command updates observers that pass the defer predicate at once and queues the rest in
 * pendingObservers. takePendingObservers hands those out later. clearPending resets the processed
 * and visited sets so the same notifiers can be handled again.
 */
package net.dalvavo.golf.model;

import app.emf.bridge.DiagramAccess;
import app.emf.bridge.ChangeTracker;
import app.emf.bridge.DeferredObserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.UMLDiagram;
import net.dalvavo.model.extension.ExtensionPackage;
import net.dalvavo.model.extension.Preferences;
import net.dalvavo.project.Project;
import net.dalvavo.project.ProjectElements;
import net.dalvavo.project.ProjectResolver;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.IViewerNotification;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.util.UMLUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public class NotifierChangeTracker implements ChangeTracker {

	private static final Logger logger = LoggerFactory.getLogger(NotifierChangeTracker.class);

	private static final Marker notificationMarker = MarkerFactory.getMarker("notificationDetail");

	/**
	 * Shared between prepareCommand and the command; it is emptied only by the command's
	 * execution, not by clearPending.
	 */
	protected final Set<Notifier> changedNotifiers = new LinkedHashSet<>();
	/**
	 * Notifiers already handled; addChangedNotifier ignores these until clearPending runs.
	 */
	protected final Set<Notifier> processedNotifiers = new HashSet<>();
	protected final Set<Notifier> visitedNotifiers = new HashSet<>();
	protected final Map<EntityObserver, Notifier> pendingObservers = new LinkedHashMap<>();

	public Command prepareCommand(EditingDomain domain, Collection<?> workspaceSubsets, List<Notification> notifications) {
		PrecommitCommand command = new PrecommitCommand((TransactionalEditingDomain) domain);
		Set<String> changedStyles = collectChangedNotifiers(notifications);
		// Style changes dirty presentations across all UML diagrams of the project, which the
		// notifications themselves do not name.
		if (!changedStyles.isEmpty()) {
			// A change to this key marks every presentation, regardless of which styles it holds.
			boolean multiLanguageStyles = changedStyles.contains("jude.multi_language.indicatory");
			for (UMLDiagram umlDiagram : ProjectElements.ofType(ProjectResolver.resolve(domain.getResourceSet()), UMLDiagram.class)) {
				for (DiagramElement element : DiagramAccess.allElements(umlDiagram)) {
					if (element instanceof Presentation) {
						if (multiLanguageStyles || changedStyles.stream().anyMatch(((IStyleMapOwner) element)::hasStyle)) {
							addChangedNotifier(element);
						}
					}
				}
			}
		}
		if (changedNotifiers.isEmpty()) {
			return null;
		} else {
			return command;
		}
	}

	/**
	 * Viewer notifications and ordinary changes mark their notifiers. Changes to property entries
	 * of preferences owned directly by a Project contribute style keys instead. Preference changes
	 * on non-project owners are dropped without marking anything.
	 */
	private Set<String> collectChangedNotifiers(List<Notification> notifications) {
		Set<String> changedStyles = new HashSet<>();
		for (Notification notification : notifications) {
			if (notification instanceof IViewerNotification) {
				recordNotifier(notification);
				continue;
			}

			Object feature = notification.getFeature();
			if (feature == ExtensionPackage.Literals.PREFERENCES__PROPERTIES) {
				Preferences prefs = (Preferences) notification.getNotifier();
				if (prefs.eContainer() instanceof Project) {
					for (Object value : getNotificationValues(notification)) {
						if (value instanceof Map.Entry<?, ?>) {
							addChangedKey(changedStyles, ((Map.Entry<?, ?>) value).getKey());
						}
					}
				}
				continue;
			}

			if (feature == ExtensionPackage.Literals.PROPERTY_ENTRY__KEY || feature == ExtensionPackage.Literals.PROPERTY_ENTRY__VALUE) {
				EObject entry = (EObject) notification.getNotifier();
				EObject container = entry.eContainer();
				// The entry's container is the preferences object, so its container must be the
				// Project for the key to count as a project style.
				if (container != null && container.eContainer() instanceof Project) {
					addChangedKey(changedStyles, ((Map.Entry<?, ?>) entry).getKey());
				}
				continue;
			}

			recordNotifier(notification);
		}
		return changedStyles;
	}

	/**
	 * Returns true only if a new key was added; non-String keys are ignored, and the three font
	 * keys all map to one "font" entry.
	 */
	private boolean addChangedKey(Collection<String> styleKeys, Object key) {
		if (key instanceof String) {
			if ("font.name".equals(key) || "font.style".equals(key) || "font.size".equals(key)) {
				// font name, style and size are collected as one "font" key
				return styleKeys.add("font");
			}
			return styleKeys.add((String) key);
		}
		return false;
	}

	public void clearPending() {
		processedNotifiers.clear();
		visitedNotifiers.clear();
		pendingObservers.clear();
	}

	/**
	 * Snapshots and clears the pending map now. The supplier later updates each observer:
	 * DeferredObserver gets 0L and is returned, others get null. Observers queued since the take
	 * stay in the live map for the next take.
	 */
	public Supplier<Collection<DeferredObserver>> takePendingObservers() {
		Map<EntityObserver, Notifier> pendingObservers = new LinkedHashMap<>(this.pendingObservers);
		this.pendingObservers.clear();
		return () -> {
			List<DeferredObserver> entityObservers = new ArrayList<>();
			pendingObservers.forEach((observer, entity) -> {
				if (observer instanceof DeferredObserver) {
					entityObservers.add((DeferredObserver)observer);
					observer.update(entity, 0L);
				} else {
					observer.update(entity, null);
				}
			});
			return entityObservers;
		};
	}


	protected void addChangedNotifier(Notifier notifier) {
		if (!processedNotifiers.contains(notifier) && changedNotifiers.add(notifier)) {
			logger.trace(notificationMarker, "Add changed notifier: {}", notifier);
		}
	}

	protected void recordNotifier(Notification notification) {
		if (logger.isTraceEnabled(notificationMarker)) {
			logger.trace(notificationMarker, "notification: {}", notification);
		}
		Object notifier;
		if (notification instanceof IViewerNotification) {
			notifier = ((IViewerNotification) notification).getElement();
		} else {
			notifier = notification.getNotifier();
		}
		if (notifier instanceof Notifier) {
			addChangedNotifier((Notifier) notifier);
			// For a root object that is a stereotype application, UMLUtil yields the base UML
			// element, which is marked as changed too.
			if (notifier instanceof EObject && ((EObject) notifier).eContainer() == null) {
				Element umlElement = UMLUtil.getBaseElement((EObject) notifier);
				if (umlElement != null) {
					addChangedNotifier(umlElement);
				}
			}
		}
	}

	/**
	 * Only ADD, REMOVE, ADD_MANY and REMOVE_MANY yield values, so a SET on preference properties
	 * contributes no style keys.
	 */
	static List<?> getNotificationValues(Notification notification) {
		switch (notification.getEventType()) {
		case Notification.ADD:
			return Collections.singletonList(notification.getNewValue());
		case Notification.REMOVE:
			return Collections.singletonList(notification.getOldValue());
		case Notification.ADD_MANY:
			return (List<?>) notification.getNewValue();
		case Notification.REMOVE_MANY:
			return (List<?>) notification.getOldValue();
		default:
			// Cannot handle these notifications
			return Collections.emptyList();
		}
	}

	protected class PrecommitCommand extends RecordingCommand {

		protected final TransactionalEditingDomain editingDomain;

		public PrecommitCommand(TransactionalEditingDomain domain) {
			super(domain, "EMFEntityStore Precommit");
			editingDomain = domain;
		}

		@Override
		protected void doExecute() {
			try {
				// A copy is iterated because updating an observer may add to changedNotifiers.
				for (Notifier notifier : new ArrayList<>(changedNotifiers)) {
					if (notifier instanceof EntityObserver) {
						updateObserver((EntityObserver)notifier, notifier);
					}
				}

				Map<EntityObserver, Notifier> updateAdapters = new LinkedHashMap<>();
				// changedNotifiers is cleared before the collected updates run, so notifiers added
				// during those updates start the next round. processedNotifiers stops any notifier
				// from being handled twice, which lets the loop end.
				while (!changedNotifiers.isEmpty()) {
					for (Notifier notifier : changedNotifiers) {
						if (!processedNotifiers.add(notifier)) {
							continue;
						}
						List<EntityObserver> adapters = AdapterUtil.observersOf(notifier);
						for (EntityObserver adapter : adapters) {
							// Observers passing the defer predicate are updated within this
							// command; the others are parked in pendingObservers for
							// takePendingObservers.
							if (AdapterUtil.deferPredicate.apply(adapter)) {
								// putIfAbsent keeps the first notifier seen for an observer, so
								// each observer is updated once per round.
								if (updateAdapters.putIfAbsent(adapter, notifier) != null) {
									logger.trace(notificationMarker, "{} update() already scheduled", adapter);
								}
							} else {
								pendingObservers.putIfAbsent(adapter, notifier);
							}
						}
					}
					changedNotifiers.clear();
					for (Map.Entry<EntityObserver, Notifier> entry : updateAdapters.entrySet()) {
						updateObserver(entry.getKey(), entry.getValue());
					}
					updateAdapters.clear();
				}
			} catch (RuntimeException e) {
				logger.error("An exception has occurred during precommit phase", e);
				// Logged, then rethrown so the transaction still sees the failure.
				throw e;
			}
		}

		protected void updateObserver(EntityObserver adapter, Notifier notifier) {
			// Observers belonging to a different editing domain are skipped entirely, including
			// propagation.
			if (TransactionUtil.getEditingDomain(adapter) == editingDomain) {
				logger.debug(notificationMarker, "Updating observer: {}", adapter);
				adapter.update(notifier, null);
				propagateUpdate(adapter);
			}
		}

		protected void propagateUpdate(EntityObserver adapter) {
			// visitedNotifiers limits each observer-notifier to one walk per clearPending cycle.
			// Sub-observers that pass the predicate are only walked further, not updated; the rest
			// are queued with the parent observer as their entity.
			if (adapter instanceof Notifier && visitedNotifiers.add((Notifier) adapter)) {
				List<EntityObserver> subAdapters = AdapterUtil.observersOf((Notifier) adapter);
				for (EntityObserver subAdapter : subAdapters) {
					if (AdapterUtil.deferPredicate.apply(subAdapter)) {
						propagateUpdate(subAdapter);
					} else {
						pendingObservers.putIfAbsent(subAdapter, (Notifier) adapter);
					}
				}
			}
		}
	}
}
