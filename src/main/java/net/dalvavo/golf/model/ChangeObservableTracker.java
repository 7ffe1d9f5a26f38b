/*
 * Collects the EMF notifiers touched by a transaction's notifications and returns a precommit
 * command that passes the changes on to their observers. Observers that pass the model predicate
 * are updated inside that command. Other observers are parked in viewObservers and only run when
 * the supplier from updateViewObservers is called. The four sets are shared between processChange,
 * the command, updateViewObservers and postcommit. notifiedObservables, followedObservables and
 * viewObservers keep their entries until postcommit clears them, so a notifier is handled at most
 * once between two postcommit calls.
 */
package net.dalvavo.golf.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.dalvavo.dd.di.edit.command.SetSizeCommand;
import net.dalvavo.emf.edit.provider.IChangeProcessor;
import net.dalvavo.golf.draw.GNode;
import net.dalvavo.jmodel.ProjectPropertyUtil;
import net.dalvavo.model.extension.Preferences;
import net.dalvavo.notation.GraphicalShape;
import net.dalvavo.project.Project;
import net.dalvavo.project.ProjectManagerAdapter;
import net.dalvavo.project.provider.ProjectProviders;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.IViewerNotification;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * Tracks changed observables and notifies them to its observers.
 */
public class ChangeObservableTracker implements IChangeProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(ChangeObservableTracker.class);
    /**
     * Per-notification trace output is tagged with this marker so it can be filtered apart from
     * other trace logging.
     */
    private static final Marker MARKER = MarkerFactory.getMarker("notificationDetail");

    /**
     * Pending notifiers in arrival order, filled by addNotifier and drained round by round in
     * PrecommitCommand.doExecute.
     */
    protected final Set<Notifier> notifiers = new LinkedHashSet<>();
    /**
     * Notifiers whose observers have already been notified since the last postcommit; addNotifier
     * refuses them, which lets the drain loop end even when updates touch the same notifier again.
     */
    protected final Set<Notifier> notifiedObservables = new HashSet<>();
    /**
     * Notifiers whose observer tree collectViewObservers has already walked, so cycles or shared
     * observers are walked only once.
     */
    protected final Set<Notifier> followedObservables = new HashSet<>();
    /**
     * Deferred non-model observers, each paired with the first notifier recorded for it
     * (putIfAbsent); insertion order fixes the order of their later updates.
     */
    protected final Map<IExObserver, Notifier> viewObservers = new LinkedHashMap<>();

    /**
     * With a preferences change, every Presentation in every resource is queued, each
     * GraphicalShape gets an automatic-size command chained after the precommit command, and the
     * preferences object is queued too. In that branch the command is returned even if nothing was
     * queued. Otherwise only the notification targets are queued, and null comes back when the
     * pending set is empty.
     */
    @Override
    public Command processChange(EditingDomain editingDomain, Collection<?> originalChanges, List<Notification> notifications) {
        Project project = ProjectManagerAdapter.getRootProject(editingDomain.getResourceSet());
        Command command = new PrecommitCommand((TransactionalEditingDomain) editingDomain);

        // One preferences notification makes the whole project count as changed, and then no
        // notification is handled on its own.
        if (notifications.stream().anyMatch(n -> isPreferencesChange(n, project))) {
            for (Resource resource : project.getResources()) {
                for (Iterator<EObject> contents = resource.getAllContents(); contents.hasNext();) {
                    EObject content = contents.next();
                    if (content instanceof Presentation) {
                        addNotifier((Presentation) content);
                    } else if (content instanceof GraphicalShape) {
                        // chain returns a new compound command, so reassigning keeps every earlier
                        // link; two shapes give precommit, size, size in that order.
                        command = command.chain(SetSizeCommand.create(editingDomain, null, content,
                                SetSizeCommand.AUTOMATIC_VALUE));
                    }
                }
            }
            Preferences pref = ProjectPropertyUtil.getPreferences();
            if (pref != null) {
                addNotifier(pref);
            }
        } else {
            notifications.forEach(this::processNotification);
            if (notifiers.isEmpty()) {
                return null;
            }
        }

        return command;
    }

    /**
     * Only per-transaction bookkeeping is reset here; the pending notifiers set is emptied by
     * doExecute instead.
     */
    @Override
    public void postcommit() {
        this.notifiedObservables.clear();
        this.followedObservables.clear();
        this.viewObservers.clear();
    }

    @Override
    public Supplier<Collection<GNode>> updateViewObservers() {
        // The batch is snapshotted and cleared at once, so view observers collected by a later
        // precommit are not mixed into this supplier.
        Map<IExObserver, Notifier> backup = new LinkedHashMap<>(viewObservers);
        viewObservers.clear();

        // Nothing runs until the supplier is called; GNode observers get 0L and are returned, all
        // others get null.
        return () -> {
            List<GNode> createdNodes = new ArrayList<>();

            backup.forEach((observer, notifier) -> {
                if (observer instanceof GNode) {
                    createdNodes.add((GNode) observer);
                    observer.update(notifier, 0L);
                } else {
                    observer.update(notifier, null);
                }
            });

            return createdNodes;
        };
    }

    /**
     * Duplicates are dropped by the set, and the trace line is written only for a newly added
     * notifier.
     */
    protected void addNotifier(Notifier notifier) {
        if (this.notifiedObservables.contains(notifier)) {
            return;
        }
        if (this.notifiers.add(notifier)) {
            LOGGER.trace(MARKER, "Add changed notifier: {}", notifier);
        }
    }

    protected void processNotification(Notification notification) {
        if (LOGGER.isTraceEnabled(MARKER)) {
            LOGGER.trace(MARKER, "notification: {}", notification);
        }

        // A viewer notification's element is queued instead of its raw notifier; a target that is
        // not a Notifier, including null, is ignored.
        Object target = null;
        if (notification instanceof IViewerNotification) {
            target = ((IViewerNotification) notification).getElement();
        } else {
            target = notification.getNotifier();
        }
        if (target instanceof Notifier) {
            addNotifier((Notifier) target);
        }
    }

    /**
     * Only viewer notifications can count as a preferences change, and ProjectProviders makes the
     * decision for the root project.
     */
    protected boolean isPreferencesChange(Notification notification, Project project) {
        if (notification instanceof IViewerNotification) {
            return ProjectProviders.isPreferencesChange((IViewerNotification) notification, project);
        } else {
            return false;
        }
    }

    /**
     * As a RecordingCommand, the changes observers make in doExecute are recorded within the
     * transaction.
     */
    protected class PrecommitCommand extends RecordingCommand {

        protected final TransactionalEditingDomain domain;

        public PrecommitCommand(TransactionalEditingDomain domain) {
            super(domain, "EMFEntityStore Precommit");
            this.domain = domain;
        }

        @Override
        protected void doExecute() {
            try {
                // Pending notifiers that are observers themselves are first updated with
                // themselves as the observable. The loop runs over a copy because an update may
                // add notifiers. These are not marked as notified here.
                for (Notifier notifier : new ArrayList<>(notifiers)) {
                    if (notifier instanceof IExObserver) {
                        notifyObserver((IExObserver) notifier, notifier);
                    }
                }

                // Each round snapshots and clears the set, so notifiers added by updates are
                // handled in the next round. For example, if A's observer changes B, round one
                // handles A and round two handles B. If B's observer then touches A, addNotifier
                // refuses A, and the loop ends.
                while (!notifiers.isEmpty()) {
                    List<Notifier> tmp = new ArrayList<>(notifiers);
                    notifiers.clear();
                    for (Notifier notifier : tmp) {
                        if (notifiedObservables.add(notifier)) {
                            notifyObservers(notifier);
                        }
                    }
                }
            } catch (RuntimeException e) {
                // The error is logged and rethrown, so the failure still reaches the transaction.
                LOGGER.error("An exception has occurred during precommit phase", e);
                throw e;
            }
        }

        protected void notifyObservers(Notifier observable) {
            // The loop runs over a copy because updates may change the observer list. Model
            // observers are updated now, and the others are deferred with this observable.
            for (IExObserver observer : new ArrayList<>(Observables.getObservers(observable))) {
                if (Observables.MODEL_PREDICATE.apply(observer)) {
                    notifyObserver(observer, observable);
                } else {
                    viewObservers.putIfAbsent(observer, observable);
                }
            }
        }

        protected void notifyObserver(IExObserver observer, Notifier observable) {
            // Observers outside this command's editing domain are skipped, and their view
            // observers are not walked either.
            if (TransactionUtil.getEditingDomain(observer) == domain) {
                observer.update(observable, null);
                collectViewObservers(observer);
            }
        }

        /**
         * This walks the observers of an updated observer that is itself a Notifier. Model
         * observers are recursed into without being updated, and non-model ones are deferred with
         * this observer as their notifier.
         */
        protected void collectViewObservers(IExObserver observer) {
            if (observer instanceof Notifier) {
                Notifier notifier = (Notifier) observer;
                if (followedObservables.add(notifier)) {
                    for (IExObserver childObserver : Observables.getObservers(notifier)) {
                        if (Observables.MODEL_PREDICATE.apply(childObserver)) {
                            collectViewObservers(childObserver);
                        } else {
                            viewObservers.putIfAbsent(childObserver, notifier);
                        }
                    }
                }
            }
        }
    }
}
