/*
 * Runs one project in a transactional EMF editing domain and serves as the entity store for the
 * application. The constructor builds the domain, registers the post-commit listener, a
 * transaction lifecycle listener, a listener that keeps the command stack empty and a backup
 * adapter, and then creates an empty project. Edits run between beginTransaction and
 * commitTransaction. On commit, PostCommitListener calls recordUndoableEdit, which broadcasts a
 * Swing undoable edit and keeps the entity event until the transaction closes, and then
 * notifyStoreChanged. Undo history is held by undo listeners rather than the EMF command stack,
 * and UndoableStoreEdit sets the undoing or redoing flag so that replayed changes are not recorded
 * again.
 */
package net.dalvavo.golf.model;

import app.emf.bridge.AppPreferences;
import app.emf.bridge.BackupAdapter;
import app.emf.bridge.CommandExecutor;
import app.emf.bridge.GuidProvider;
import app.emf.bridge.ModelEditingDomain;
import app.emf.bridge.ProjectFileException;
import app.emf.bridge.ProjectGuidCommand;
import app.emf.bridge.ProjectMigrationCommand;
import app.emf.bridge.ProjectVersionException;
import app.emf.bridge.ResourceSetCleaner;
import app.emf.bridge.RollbackErrors;
import app.emf.bridge.StatusLogging;

import com.google.common.collect.Lists;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

import net.dalvavo.emf.common.ecore.EcoreDomainUtil;
import net.dalvavo.golf.widget.WidgetFactory;
import net.dalvavo.project.Facet;
import net.dalvavo.project.FacetHandler;
import net.dalvavo.project.Project;
import net.dalvavo.project.ProjectFactory;
import net.dalvavo.project.ProjectManager;
import net.dalvavo.project.ProjectPackage;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.change.ChangeDescription;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.edit.command.AddCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.IDisposable;
import org.eclipse.emf.edit.provider.INotifyChangedListener;
import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.RollbackException;
import org.eclipse.emf.transaction.Transaction;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.TransactionalEditingDomainEvent;
import org.eclipse.emf.transaction.TransactionalEditingDomainListenerImpl;
import org.eclipse.emf.transaction.impl.EditingDomainManager;
import org.eclipse.emf.transaction.impl.InternalTransaction;
import org.eclipse.emf.transaction.impl.InternalTransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public class ProjectStore implements ProjectStoreApi, EditableStore, IDisposable {

	private static final Logger projectLogger = LoggerFactory
			.getLogger(ProjectStore.class);

	/**
	 * Forwards each real, non-touch change of the project's modified feature as a "modified"
	 * property change; it is registered on the ProjectManager in createProjectStore.
	 */
	private final INotifyChangedListener modifiedListener = new INotifyChangedListener() {
		@Override
		public void notifyChanged(Notification notification) {
			if (!notification.isTouch()
					&& notification.getFeature() == ProjectPackage.Literals.PROJECT__MODIFIED) {
				firePropertyChange("modified",
						notification.getOldBooleanValue(),
						notification.getNewBooleanValue());
			}
		}
	};

	private static final Logger entityLogger = LoggerFactory.getLogger(ProjectStore.class);

	protected InternalTransactionalEditingDomain editingDomain;

	/**
	 * Copy-on-write lists let listeners be added or removed while a notification loop is running,
	 * because each loop iterates over a snapshot.
	 */
	final CopyOnWriteArrayList<UndoableEditListener> undoListeners = new CopyOnWriteArrayList<>();
	final CopyOnWriteArrayList<EntityStoreListener> storeListeners = new CopyOnWriteArrayList<>();
	final CopyOnWriteArrayList<EntityChangeListener> entityChangeListeners = new CopyOnWriteArrayList<>();

	private EntityStore store;
	private String documentName = "no_title";
	/**
	 * Holds the emptiness captured when a top-level writable transaction starts;
	 * recordUndoableEdit compares it with the current state to fire "empty".
	 */
	private boolean wasEmpty = false;

	private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(
			this);

	/**
	 * Set by UndoableStoreEdit before it applies a change, and cleared by the next
	 * recordUndoableEdit, so the change an undo or redo produces is not broadcast as a new edit.
	 */
	private boolean undoing;
	private boolean redoing;

	private boolean undoEnabled = true;

	private final static Marker entityChangedMarker = MarkerFactory.getMarker("entityChanged");
	private final static Marker undoMarker = MarkerFactory.getMarker("undo");

	private PostCommitListener resourceSetListener;
	/**
	 * Keeps each transaction's entity event from commit until the lifecycle listener removes it on
	 * close; weak keys let an entry go once its transaction is no longer referenced.
	 */
	private Map<Transaction, EntityChangeEvent> transactionEntities;

	public ProjectStore() {
		 // The map must exist before initEditingDomain, because creating the project executes a
		 // command whose transaction close reads it.
		 this.transactionEntities = new WeakHashMap<>();
		 initEditingDomain();
		 // The store is assigned last, so isEmpty treats the null store as empty while the initial
		 // project is being created.
		 this.store = createProjectStore(editingDomain.getResourceSet());
	}

	private ProjectEntityStore createProjectStore(ResourceSet resourceSet) {
		Project project = createProject();

		ProjectManager projectManager = new ProjectManager(resourceSet);

		// The modified listener is attached before setProject, so it sees the project's modified
		// changes from the start.
		projectManager.addListener(modifiedListener);

		projectManager.setProject(project);
		// Flushing removes the creation command, so the project cannot be undone back to nothing.
		editingDomain.getCommandStack().flush(); // clear the history of the project creation

		// A freshly created project starts clean even though adding it changed the model.
		project.setDirty(false);

		return new ProjectEntityStore(project);
	}

	private Project createProject() {

		Project project = ProjectFactory.eINSTANCE.createProject();
		// The generated UUID also becomes the XML ID of the project in its resource when the
		// resource supports IDs.
		project.setId(EcoreUtil.generateUUID());

		URI uri = URI.createURI("project.axmp");
		Resource projectResource = editingDomain.getResourceSet().createResource(uri, "");

		if (projectResource instanceof XMLResource) {
			((XMLResource) projectResource).setID(project, project.getId());
		}

		// The add goes through the command stack so that it runs inside a transaction of this
		// domain.
		editingDomain.getCommandStack().execute(new AddCommand(editingDomain, projectResource.getContents(), project));
		return project;
	}

	private void initEditingDomain() {
		// forces class initialization before the editing domain is created.
		ModelEditingDomain.FACTORY.getClass();
		EditingDomainManager domainManager = EditingDomainManager.getInstance();
		// The domain comes from the EditingDomainManager for the project namespace, and the
		// listeners configured for that namespace are attached to it; dispose detaches them.
		editingDomain = (InternalTransactionalEditingDomain) domainManager.createEditingDomain(ModelEditingDomain.PROJECT_NAMESPACE);
		domainManager.configureListeners(ModelEditingDomain.PROJECT_NAMESPACE, editingDomain);

		// register post commit listener.
		resourceSetListener = new PostCommitListener(this);
		editingDomain.addResourceSetListener(resourceSetListener);

		TransactionUtil.getAdapter(editingDomain, TransactionalEditingDomain.Lifecycle.class).addTransactionalEditingDomainListener(new TransactionalEditingDomainListenerImpl() {

			@Override
			public void transactionStarted(TransactionalEditingDomainEvent event) {
				Transaction tx = event.getTransaction();
				// Only top-level writable transactions snapshot emptiness; nested or read-only
				// ones would otherwise overwrite it with a mid-transaction state.
				if (!tx.isReadOnly() && tx.getParent() == null) {
					wasEmpty = isEmpty();
				}
			}

			@Override
			public void transactionClosed(TransactionalEditingDomainEvent event) {
				// For a transaction that closes with error or cancel status, an event with no
				// transaction is sent, so PostCommitListener clears its pending observers without
				// recording an edit.
				if (event.getTransaction().getStatus().matches(IStatus.ERROR | IStatus.CANCEL) && resourceSetListener != null) {
					resourceSetListener.resourceSetChanged(new ResourceSetChangeEvent(editingDomain, null, null));
				}
				// Removing the entry delivers each entity event at most once and keeps the map
				// from growing.
				EntityChangeEvent ecEvent = transactionEntities.remove(event.getTransaction());
				if (ecEvent != null) {
					notifyEntityChanged(ecEvent);
				}
			}
		});

		// Any command left undoable or redoable is flushed, because undo is handled through the
		// Swing undo listeners and not through the command stack.
		editingDomain.getCommandStack().addCommandStackListener(event -> {
			CommandStack cs = (CommandStack) event.getSource();
			if (cs.canUndo() || cs.canRedo()) {
				cs.flush(); // keep the command stack empty
			}
		});

		ResourceSet rs = editingDomain.getResourceSet();
		BackupAdapter backupHandler = BackupAdapter.find(rs);
		// The backup adapter is added only when the resource set lacks one, so saveProjectFile
		// always finds exactly one.
		if (backupHandler == null) {
			rs.eAdapters().add(new BackupAdapter());
		}
	}

	/** do nothing. */
	public void setPersistent(boolean value) {
		// do nothing.
	}

	/**
	 * オブジェクト更新のトランザクション中にこの操作を呼ぶと例外が送出される
	 *
	 * @deprecated transactionless api.
	 */
	@Deprecated
	public void clearProject() throws BadTransactionException {
		// Unloading during an active transaction is refused with BadTransactionException;
		// afterwards store listeners are told that the store changed.
		InternalTransaction tx = editingDomain.getActiveTransaction();
		if (tx != null && tx.isActive()) {
			throw new BadTransactionException();
		}
		store.unloadResources();
		notifyStoreChanged(new EntityChangeEvent(this, 1));
	}

	/**
	 * @return user model is empty or not
	 *
	 * @deprecated transactionless api.
	 */
	@Deprecated
	public boolean isEmpty() {
		return (store == null || store.isEmpty());
	}

	@Override
	public void open(String filename) throws IOException, ClassNotFoundException, BadTransactionException, ProjectFileException, ProjectVersionException {
		// The file is read first and the facets, migration and store are set up second, without
		// progress reporting.
		loadProjectFile(filename, null);
		loadProject(null);
	}

	@Override
	public void openProjectWithProgress(String filename, IProgressMonitor monitor) throws IOException,
			ClassNotFoundException, BadTransactionException, ProjectFileException, ProjectVersionException {
		SubMonitor submonitor = SubMonitor.convert(monitor);
		// Of the 10 units, 1 goes to reading the file and 9 go to loading the project.
		submonitor.beginTask("Opening project", 10);
		loadProjectFile(filename, submonitor.newChild(1));
		loadProject(submonitor.newChild(9));
	}

	public void loadProjectFile(String filename, IProgressMonitor monitor) throws IOException {
		SubMonitor submonitor = SubMonitor.convert(monitor);
		// Of the 10 units, 4 are reported after beforeLoad and 5 are passed to the loader only
		// when a real monitor was given; done() accounts for whatever is left.
		submonitor.beginTask("Opening project", 10);

		ProjectManager projectManager = ProjectManager.of(editingDomain.getResourceSet());

		URI uri = URI.createFileURI(filename);
		Project project = projectManager.getProject();
		// Any currently loaded project is closed before the new file is read into the same
		// resource set.
		if (project != null) {
			project.close();
		}

		beforeLoad();
		submonitor.worked(4);

		project = projectManager.load(uri,
				(monitor == null ? null : Collections.singletonMap("MONITOR", submonitor.newChild(5))));
		projectManager.setProject(project);

		// The file name becomes the document name, so a later save() writes back to the same file.
		documentName = filename;
		submonitor.done();
	}

	public void loadProject(IProgressMonitor monitor) throws IOException {
		SubMonitor submonitor = SubMonitor.convert(monitor);
		submonitor.beginTask("Loading project", 10);

		Project project = ProjectManager.of(editingDomain.getResourceSet()).getProject();
		// initialize facets
		for (Facet facet : project.getFacets()) {
			FacetHandler handler = Facet.Registry.INSTANCE.getHandler(facet);
			if (handler != null) {
				handler.initialize(editingDomain, project, facet);
			}
		}

		project.load(monitor == null ? null : Collections.singletonMap("MONITOR", submonitor.newChild(9)));

		String guid = GuidProvider.getGuid();

		Command guidCommand = new ProjectGuidCommand(editingDomain, project, guid);
		Command migrationCommand = new ProjectMigrationCommand(editingDomain, project);
		// A write transaction is opened only if the GUID or migration command can run; the finally
		// block commits it even when a command throws.
		if (guidCommand.canExecute() || migrationCommand.canExecute()) {
			beginTransaction();
			try {
				CommandExecutor.execute(guidCommand);
				CommandExecutor.execute(migrationCommand);
			} finally {
				commitTransaction();
			}
		}

		// The entity store is replaced with one built on the loaded project before the afterLoad
		// hook runs.
		store = new ProjectEntityStore(project);
		afterLoad();

		// GUID and migration edits would otherwise leave a just-opened project marked dirty.
		setProjectDirty(false);
		notifyStoreChanged(new EntityChangeEvent(this, 2));

		submonitor.done();
	}

	protected void beforeLoad() {
	}

	protected void afterLoad() {
	}

	@Override
	public void open(InputStream in) throws IOException, ClassNotFoundException, BadTransactionException,
			ProjectFileException, ProjectVersionException {
		throw new RuntimeException("NOT IMPLEMENTED");
	}

	@Override
	public void save() throws IOException, BadTransactionException, SaveException {
		// After construction the document name is "no_title", so save() before any open or saveAs
		// uses that name.
		saveAs(documentName);
	}

	public void saveProjectFile(String filename, boolean updateDirty) throws IOException, BadTransactionException, SaveException {
		// The name and its "documentName" property change are updated before the write, whether or
		// not the save succeeds.
		setName(filename);
		ResourceSet rs = editingDomain.getResourceSet();
		Project project = ProjectManager.findProject(rs);
		URI uri = URI.createFileURI(filename);

		Map<String, Object> saveOptions = new HashMap<String, Object>();
		saveOptions.put("SAVE_UNMODIFIED", true);

		// A ".bak" suffix is requested only when the backup preference is on.
		if (AppPreferences.INSTANCE.getBoolean("file.create_backup_file_project_file")) {
			saveOptions.put("BACKUP_SUFFIX", ".bak");
		}

		// prepare backup
		boolean successed = false;
		BackupAdapter backupHandler = BackupAdapter.find(rs);
		if (backupHandler != null) {
			backupHandler.prepare(saveOptions);
		}
		try {
			project.save(uri, saveOptions);
			if (backupHandler != null) {
				backupHandler.commit(saveOptions);
			}
			successed = true;
		} finally {
			// on error, dispose backup file
			if (backupHandler != null && !successed) {
				backupHandler.rollback(saveOptions);
			}
		}

		// Only saves that ask for it, and only projects that were dirty, clear the flag and fire
		// "modified" from true to false.
		if (updateDirty && isProjectDirty()) {
			setProjectDirty(false);
			// notify the change of the dirty state
			firePropertyChange("modified", true, false);
		}
	}

	@Override
	public void saveAs(String filename) throws IOException, BadTransactionException, SaveException {
		saveProjectFile(filename, true);
	}

	public void setName(String filename) {
		String oldName = documentName;
		documentName = filename;
		firePropertyChange("documentName", oldName, filename);
	}

	public boolean isOpen() {
		throw new RuntimeException("NOT IMPLEMENTED");
	}

	public void setTracking(boolean tracking) {
		throw new RuntimeException("NOT IMPLEMENTED");
	}

	/**
	 * @return project dirty flag
	 */
	@Override
	public boolean isProjectDirty() {
		Project project = ProjectManager.findProject(editingDomain.getResourceSet());
		// With no project in the resource set, the store reports not dirty.
		return project != null? project.isDirty() : false;
	}

	@Override
	public void setProjectDirty(boolean dirty) {
		Project project = ProjectManager.findProject(editingDomain.getResourceSet());
		if (project != null) {
			project.setDirty(dirty);
		}
	}

	/**
	 * @deprecated transactionless api.
	 */
	@Deprecated
	public void addEntity(EObject entity) throws BadTransactionException, EntityStoreException {
		// Objects that already have a container are rejected. Others are added to the first
		// project resource, which is created first if the project has none, by executing the add
		// command directly when it can run.
		if (entity instanceof EObject) {
			if (entity.eContainer() != null) {
				String message = String.format(
						"This object has container.%s EntityStore can't have containment elements.", entity);
				throw new ContainmentException(message);
			}
			ResourceSet rs = editingDomain.getResourceSet();
			Project project = ProjectManager.findProject(rs);
			if (project.getResources().isEmpty()) {
				projectLogger.warn("The project has no resources, create it for backward compatibility");
				rs.createResource(project.createResourceURI("model.auml"), ""); //$NON-NLS-1$ //$NON-NLS-2$
			}
			Resource resource = project.getResources().get(0);
			Command command = AddCommand.create(editingDomain, resource, null, entity);
			if (command.canExecute()) {
				command.execute();
			}
			if (entityLogger.isTraceEnabled(entityChangedMarker)) {
				entityLogger.trace("added:{}", entity.getClass());
			}
		}
	}

	/**
	 * @deprecated transactionless api.
	 */
	@Deprecated
	public void removeEntity(EObject eObject) throws BadTransactionException {
		ResourceSet rs = editingDomain.getResourceSet();
		Project project = ProjectManager.findProject(rs);
		// Removal only looks in the first project resource.
		Resource resource = project.getResources().get(0);
		resource.getContents().remove(eObject);
		if (entityLogger.isTraceEnabled(entityChangedMarker)) {
			entityLogger.trace("removed:{}", eObject.getClass());
		}
	}

	/** @deprecated transactionless api. */
	@Deprecated
	public boolean isProjectEntity(EObject o) {
		// An object counts only if it belongs to this domain and its URI uses the "project"
		// scheme.
		if (!EcoreDomainUtil.contains(editingDomain, o)) {
			return false;
		}
		URI uri = EcoreUtil.getURI(o);
		return uri != null && "project".equals(uri.scheme());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setUndoEnabled(boolean enabled) {
		this.undoEnabled = enabled;
	}

	@Override
	public void beginTransaction() throws BadTransactionException {
		try {
			// Starts a writable transaction with no options; an interrupt while waiting for the
			// transaction is rethrown as IllegalStateException.
			editingDomain.startTransaction(false, null);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void beginUndoRedoTransaction() throws BadTransactionException {
		try {
			// The "is_undo_redo_transaction" option marks transactions opened for replaying undo
			// or redo.
			Map<Object, Object> transactionOptions = Collections.singletonMap("is_undo_redo_transaction", true);
			editingDomain.startTransaction(false, transactionOptions);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isInTransaction() {
		InternalTransaction tx = editingDomain.getActiveTransaction();
		return tx != null && tx.isActive();
	}

	@Override
	public boolean commitTransaction() throws BadTransactionException {
		boolean result = true;
		// Commits the active transaction and returns false if it was rolled back; ignorable
		// rollbacks are not logged, and the children of a multi-status are logged one by one.
		InternalTransaction tx = editingDomain.getActiveTransaction();
		try {
			tx.commit();
		} catch (RollbackException rollbackException) {
			result = false;
			if (!RollbackErrors.isIgnorable(rollbackException)) {
				entityLogger.error("A transaction was automatically rolled back on attempting to commit.", rollbackException);
				if (rollbackException.getStatus().isMultiStatus()) {
					for (IStatus status : rollbackException.getStatus().getChildren()) {
						StatusLogging.log(projectLogger, status);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Called by PostCommitListener after each undoable commit. It broadcasts the edit unless an
	 * undo or redo is being replayed or undo is disabled, resets both replay flags, fires "empty"
	 * if emptiness changed, and keeps the entity event under the transaction active at that
	 * moment.
	 */
	protected void recordUndoableEdit(ChangeDescription description, EntityChangeEvent changes) {

		UndoableStoreEdit undoableEdit = new UndoableStoreEdit(this, description);

		// For example, after undo() sets undoing, the commit that the undo causes is not
		// broadcast, and the flag is cleared at once so the next user edit is broadcast.
		if (!undoing && !redoing && undoEnabled) {
			if (entityLogger.isTraceEnabled(undoMarker)) {
				entityLogger.trace("undoable event happend. {}", changes.describe());
			}
			// fire undoable edit.
			UndoableEditEvent undoableEvent = new UndoableEditEvent(this, undoableEdit);
			for (UndoableEditListener l : undoListeners) {
				l.undoableEditHappened(undoableEvent);
			}
		}
		undoing = false;
		redoing = false;
		// If wasEmpty was true and the first entity was just added, isEmpty is false, so "empty"
		// fires from true to false.
		if (wasEmpty != isEmpty()) {
			firePropertyChange("empty", wasEmpty, !wasEmpty);
		}

		transactionEntities.put(editingDomain.getActiveTransaction(), changes);
	}

	private void notifyEntityChanged(EntityChangeEvent evt) {
		try {
			// An exception from any listener is logged, and the listeners after it are skipped for
			// this event.
			for (EntityChangeListener l : entityChangeListeners) {
				l.entityChanged(evt);
			}
		} catch (Exception e) {
			entityLogger.error("An exception has occurred during processing EntityChangeListener", e);
		}
	}

	protected void notifyStoreChanged(EntityChangeEvent evt) {
		try {
			for (EntityStoreListener l : storeListeners) {
				l.storeChanged(evt);
			}
		} catch (Exception e) {
			entityLogger.error("An exception has occurred during processing EntityStoreListener", e);
		}
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	@Override
	public void abortTransaction() throws BadTransactionException {
		InternalTransaction tx = editingDomain.getActiveTransaction();
		// Rolls back only an active transaction; with none it does nothing.
		if (tx != null && tx.isActive()) {
			tx.rollback();
		}
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return documentName;
	}

	/** @deprecated transactionless api. */
	@Deprecated
	public void putEntity(String key, EObject value) {
		store.setEntry(key, value);
	}

	/** @deprecated transactionless api. */
	@Deprecated
	public EObject findEntity(String key) {
		return store.getEntry(key);
	}

	public EObject getEntity(int index) {
		return store.findByHash(index);
	}

	public int indexOfEntity(EObject entity) {
		return store.identityHash(entity);
	}

	/** @deprecated transactionless api. */
	@Deprecated
	public Iterator<EObject> iterateEntities() {
		return store.iterateAllContents();
	}

	public Iterator<String> iterateEntityIds() {
		return store.getEntryKeys();
	}

	@Override
	public void addStoreListener(EntityStoreListener l) {
		// always add the head.
		if (!storeListeners.contains(Objects.requireNonNull(l, "listener"))) {
			storeListeners.add(0, l);
		}
	}

	@Override
	public void addEntityChangeListener(EntityChangeListener l) {
		if (!entityChangeListeners.contains(Objects.requireNonNull(l, "listener"))) {
			entityChangeListeners.add(l);
		}
	}

	@Override
	public void addUndoListener(UndoableEditListener l) {
		if (!undoListeners.contains(Objects.requireNonNull(l, "listener"))) {
			undoListeners.add(l);
		}
	}

	@Override
	public void removeStoreListener(EntityStoreListener l) {
		storeListeners.remove(l);
	}

	@Override
	public void removeEntityChangeListener(EntityChangeListener l) {
		entityChangeListeners.remove(l);
	}

	@Override
	public void removeUndoListener(UndoableEditListener l) {
		undoListeners.remove(l);
	}

	@Override
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		Objects.requireNonNull(propertyName, "propertyName");
		Objects.requireNonNull(listener, "listener");
		propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}

	@Override
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
	}

	public int size() {
		int size = 0;
		// The count walks every entity, so it costs time proportional to the store's size.
		for (Iterator<EObject> entities = iterateEntities(); entities.hasNext();) {
			size++;
			entities.next();
		}
		return size;
	}

	public EntityStore getStore() {
		return store;
	}

	public void setStore(EntityStore newStore) {
		store = newStore;
	}

	public EntityStore openStore(String filename) throws ClassNotFoundException, IOException, ProjectFileException, ProjectVersionException {
		open(filename);
		return store;
	}

	public Object importProject(String filename) throws ClassNotFoundException, IOException {
		throw new RuntimeException("NOT IMPLEMENTED");
	}

	public void bindWidget(WidgetFactory factory) {
		// noop
	}

	public WidgetFactory getWidgetFactory() {
		return null;
	}

	public void exportProject() {
		throw new RuntimeException("NOT IMPLEMENTED");
	}

	public void importEntities() {
		throw new RuntimeException("NOT IMPLEMENTED");
	}

	public List<EObject> getEntityList() {
		return Lists.newArrayList(store.iterateAllContents());
	}

	@Deprecated
	@Override
	public UndoEditable getUndoManager() {
		throw new IllegalStateException("NOT SUPPORTED THIS IMPLEMENTATION");
	}

	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		// The identity check works for autoboxed booleans, because equal values box to the same
		// Boolean instance; for example, false to false fires nothing.
		if (propertyChangeSupport != null && oldValue != newValue) { // determined to be changed
			propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
		}
	}

	/**
	 * Marks that an undo is being applied; the flag is reset when the next edit is recorded.
	 * @param undoing the undo flag
	 */
	public void setUndoing(boolean undoing) {
		this.undoing = undoing;
	}

	/**
	 * Marks that a redo is being applied; the flag is reset when the next edit is recorded.
	 * @param redoing the redo flag
	 */
	public void setRedoing(boolean redoing) {
		this.redoing = redoing;
	}

	@Override
	public Object adapt(Object object, Object type) {
		// The first adapter factory that supports the type adapts the object; null is returned
		// when none does.
		for (AdapterFactory adapterFactory : editingDomain.getResourceSet().getAdapterFactories()) {
			if (adapterFactory.isFactoryForType(type)) {
				return adapterFactory.adapt(object, type);
			}
		}
		return null;
	}

	@Override
	public EditingDomain getDomain() {
		return editingDomain;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.emf.edit.provider.IDisposable#dispose()
	 */
	@Override
	public void dispose() {
		// Listeners are detached and the resource set is cleaned under exclusive access; if
		// interrupted, the interrupt flag is restored and the domain is still disposed.
		if (editingDomain != null) {
			try {
				EditingDomainManager.getInstance().deconfigureListeners(ModelEditingDomain.PROJECT_NAMESPACE, editingDomain);
				editingDomain.runExclusive(() -> {
					ResourceSetCleaner.clean(editingDomain.getResourceSet());
				});
			} catch (InterruptedException e) {
				entityLogger.warn("Interrupted", e);
				Thread.currentThread().interrupt();
			}
			editingDomain.dispose();
		}
	}
}
