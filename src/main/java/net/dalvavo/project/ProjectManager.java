/*
 * Keeps the current Project of one resource set, reachable through the set's adapter list, and
 * forwards each notification of that project to listeners added with addListener. If the set has a
 * transactional editing domain when the manager is built, a pre-commit listener adds a trigger
 * command that sets the project dirty whenever a transaction touches the project's own resource or
 * one of its model resources.
 */
package net.dalvavo.project;

import java.io.IOException;
import java.util.Map;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.provider.ChangeNotifier;
import org.eclipse.emf.edit.provider.INotifyChangedListener;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.ResourceSetListenerImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;

/**
 * Holds the project of a resource set, as an adapter of that set. Listeners hear the project's
 * notifications. In a transactional editing domain, a transaction that changes the project or its
 * models marks the project dirty before it commits.
 */
public class ProjectManager extends AdapterImpl {
	private final ChangeNotifier listeners = new ChangeNotifier();
	private final ResourceSet resourceSet;
	private Project project;

	private final AdapterImpl projectListener = new AdapterImpl() {
		@Override
		public void notifyChanged(Notification notification) {
			listeners.fireNotifyChanged(notification);
		}
	};

	/**
	 * Registers itself first so of() can find it; the domain is looked up only here, so a domain
	 * attached to the set later gets no dirty marking.
	 */
	public ProjectManager(ResourceSet resourceSet) {
		this.resourceSet = resourceSet;
		resourceSet.eAdapters().add(this);
		TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(resourceSet);
		if (domain != null) {
			domain.addResourceSetListener(new DirtyMarker(domain));
		}
	}

	/**
	 * getExistingAdapter matches through isAdapterForType and returns the first match, so with two
	 * managers on one set the earlier one wins; null when none is attached.
	 */
	public static ProjectManager of(ResourceSet resourceSet) {
		return (ProjectManager) EcoreUtil.getExistingAdapter(resourceSet, ProjectManager.class);
	}

	public static Project findProject(ResourceSet resourceSet) {
		ProjectManager manager = of(resourceSet);
		return manager == null ? null : manager.getProject();
	}

	@Override
	public boolean isAdapterForType(Object type) {
		return type == ProjectManager.class;
	}

	public void addListener(INotifyChangedListener listener) {
		listeners.addListener(listener);
	}

	public Project getProject() {
		return project;
	}

	/**
	 * Moves the forwarding adapter from the old project to the new one, so listeners hear only the
	 * project now set; null just detaches.
	 */
	public void setProject(Project project) {
		if (this.project != null) {
			this.project.eAdapters().remove(projectListener);
		}
		this.project = project;
		if (project != null) {
			project.eAdapters().add(projectListener);
		}
	}

	/**
	 * Reads the project from a project file into the resource set; its model resources are read
	 * by Project.load.
	 */
	public Project load(URI uri, Map<?, ?> options) throws IOException {
		Resource resource = resourceSet.createResource(URI.createURI(ProjectImpl.PROJECT_RESOURCE), "");
		ProjectImpl.loadEntry(resource, ProjectImpl.readEntries(uri).get(ProjectImpl.PROJECT_RESOURCE), options);
		// get(0) throws if the entry yields no contents; the loaded project is not made current
		// here, setProject stays a separate step.
		ProjectImpl loaded = (ProjectImpl) resource.getContents().get(0);
		loaded.location = uri;
		return loaded;
	}

	private class DirtyMarker extends ResourceSetListenerImpl {
		private final TransactionalEditingDomain domain;

		DirtyMarker(TransactionalEditingDomain domain) {
			this.domain = domain;
		}

		@Override
		public boolean isPrecommitOnly() {
			return true;
		}

		@Override
		public Command transactionAboutToCommit(ResourceSetChangeEvent event) {
			// Reads the project once so the check and the trigger use the same object; returning
			// null adds no trigger.
			Project current = project;
			if (current == null || current.isDirty()
					|| event.getNotifications().stream().noneMatch(n -> changes(current, n))) {
				return null;
			}
			return new RecordingCommand(domain, "Mark project dirty") {
				@Override
				protected void doExecute() {
					current.setDirty(true);
				}
			};
		}

		/**
		 * An EObject counts through its containing resource, so a detached one never counts; a
		 * Resource counts only for changes to its contents list. Changes to the modified attribute
		 * are ignored.
		 */
		private boolean changes(Project current, Notification notification) {
			Object notifier = notification.getNotifier();
			Resource resource = null;
			if (notifier instanceof EObject) {
				resource = ((EObject) notifier).eResource();
			} else if (notifier instanceof Resource
					&& notification.getFeatureID(Resource.class) == Resource.RESOURCE__CONTENTS) {
				resource = (Resource) notifier;
			}
			return resource != null && notification.getFeature() != ProjectPackage.Literals.PROJECT__MODIFIED
					&& (resource == current.eResource() || current.getResources().contains(resource));
		}
	}
}
