/*
 * Keeps a project model in an EMF transactional editing domain and exposes it through the entity
 * store interfaces. The constructor builds the domain and an empty root project, openProject and
 * loadProject replace that project from a file, and saveAs writes it back. Changes are made inside
 * transactions from beginTransaction; postCommit turns each committed change into a Swing undoable
 * edit and queues a store event, which the lifecycle listener hands to change listeners once the
 * transaction closes. The EMF command stack is flushed after every change, so undo and redo go
 * through EMFEntityStoreEdit and the undoing/redoing flags. The "modified", "empty" and
 * "documentName" properties are reported to listeners added with addPropertyChangeListener.
 */
package net.dalvavo.golf.model;

import com.google.common.collect.Lists;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

import net.dalvavo.emf.common.ecore.EObjects;
import net.dalvavo.emf.common.resource.ResourceSets;
import net.dalvavo.emf.common.transaction.Transactions;
import net.dalvavo.emf.domain.DalvavoTransactionalEditingDomain;
import net.dalvavo.emf.edit.command.Commands;
import net.dalvavo.golf.util.CancelException;
import net.dalvavo.golf.util.NonCompatibleException;
import net.dalvavo.golf.widget.CComponent;
import net.dalvavo.jomt.jsystem.ModelVersionInfo;
import net.dalvavo.project.Project;
import net.dalvavo.project.ProjectFactory;
import net.dalvavo.project.ProjectManagerAdapter;
import net.dalvavo.project.ProjectPackage;
import net.dalvavo.project.edit.command.LoadedFacetsCommand;
import net.dalvavo.project.edit.command.MigrateFacetsCommand;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.common.command.CommandStackListener;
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
import org.eclipse.uml2.common.util.CacheAdapter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public class EMFEntityStore implements Adaptable, IEntityStore, IDisposable {

    private static final Logger LOGGER = LoggerFactory.getLogger(EMFEntityStore.class);

    public static final String MODEL_FILENAME = "model.axmi";

    /**
     * Forwards changes of the project's modified feature as a "modified" property change. Touch
     * notifications, where a value is set without changing, are ignored so they fire nothing. It
     * is registered on the project manager adapter in createEntityRoot.
     */
    private final INotifyChangedListener modifiedAdapter = new INotifyChangedListener() {
	
	@Override
	public void notifyChanged(Notification notification) {
	    if (notification.isTouch()) {
		return;
	    }
	    if (notification.getFeature() == ProjectPackage.Literals.PROJECT__MODIFIED) {
		firePropertyChange("modified",
			notification.getOldBooleanValue(),
			notification.getNewBooleanValue());
	    }
	}
	
    };
    private static final Logger logger = LoggerFactory
	    .getLogger(EMFEntityStore.class);

    protected InternalTransactionalEditingDomain domain;

    /**
     * Listener lists are copy-on-write, so a listener can add or remove listeners while an event
     * is being delivered without disturbing the loop that is running.
     */
    final CopyOnWriteArrayList<UndoableEditListener> undoableEditListeners = new CopyOnWriteArrayList<UndoableEditListener>();

    final CopyOnWriteArrayList<EntityStoreListener> entityStoreListeners = new CopyOnWriteArrayList<EntityStoreListener>();

    final CopyOnWriteArrayList<EntityChangeListener> entityChangeListeners = new CopyOnWriteArrayList<EntityChangeListener>();

    /**
     * Wrapper around the root project, replaced by loadProject and setRoot; isEmpty treats a null
     * root as empty.
     */
    private IEntityRoot root;

    private String documentName = "no_title";

    /**
     * Emptiness recorded when a top-level read-write transaction starts; postCommit compares it
     * with the current state to decide whether to fire "empty".
     */
    private boolean wasEmpty = false;

    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * Set by EMFEntityStoreEdit before it applies a change description and cleared by the next
     * postCommit, which publishes no undoable edit while either this flag or redoing is set.
     */
    private boolean undoing;

    private boolean redoing;

    /**
     * Transaction on or off
     */
    private boolean transactionOn = true;

    /**
     * Marker objects for logging.
     */
    private static final Marker changedEntityMarker = MarkerFactory.getMarker("entityChanged");

    private static final Marker undoMarker = MarkerFactory.getMarker("undo");

    private EMFEntityStoreResourceSetListener emfEntityStoreResourceSetListener;

    /**
     * Store events that postCommit queues per transaction; transactionClosed removes and delivers
     * them. Weak keys let an entry be reclaimed along with its transaction if that transaction
     * never reports closing.
     */
    private Map<Transaction, EntityStoreEvent> changedAfterTransactionEvents = new WeakHashMap<Transaction, EntityStoreEvent>();

    /**
     * The domain must exist before the root, because createEntityRoot runs a command on its
     * command stack and uses its resource set.
     */
    public EMFEntityStore() {
        createTransactionalEditingDomain();
        this.root = createEntityRoot(domain.getResourceSet());
    }

    private EMFEntityRoot createEntityRoot(ResourceSet resourceSet) {
	Project root = createRootProject();
        ProjectManagerAdapter adapter = new ProjectManagerAdapter(resourceSet);
        adapter.addListener(modifiedAdapter);
        adapter.setRootProject(root);
        // Flushing drops the AddCommand that created the project, and clearing the modified flag
        // leaves a new store clean, so creating the root is neither undoable nor reported as an
        // unsaved change.
        domain.getCommandStack().flush();
        root.setModified(false);
        return new EMFEntityRoot(root);
    }
    
    /**
     * Creates a new root project and adds it to a new resource
     * of the resource set.
     * 
     * @see net.dalvavo.golf.model.EMFEntityRoot
     */
    private Project createRootProject() {
        Project root = ProjectFactory.eINSTANCE.createProject();
        root.setId(EcoreUtil.generateUUID());
        // The project gets its own resource under a relative URI, created with an empty content
        // type.
        URI uri = URI.createURI("project.axmp");
        Resource resource = domain.getResourceSet().createResource(uri, "");
        // Makes the project's XML id inside the resource equal to its generated UUID.
        if (resource instanceof XMLResource) {
            ((XMLResource) resource).setID(root, root.getId());
        }
        domain.getCommandStack().execute(
                new AddCommand(domain, resource.getContents(), root));
        return root;
    }

    private void createTransactionalEditingDomain() {
	String editingDomainID = "net.dalvavo.emf.project";
	// makes sure the factory class is initialized before the domain is created
	DalvavoTransactionalEditingDomain.FACTORY.getClass();
	EditingDomainManager manager = EditingDomainManager.getInstance();
        // The domain is created and configured under the same ID that dispose later uses to
        // deconfigure its listeners.
        domain = (InternalTransactionalEditingDomain) manager.createEditingDomain(editingDomainID);
        manager.configureListeners(editingDomainID, domain);
        emfEntityStoreResourceSetListener = new EMFEntityStoreResourceSetListener(this);
        domain.addResourceSetListener(emfEntityStoreResourceSetListener);

        TransactionalEditingDomain.Lifecycle lifecycle = TransactionUtil
                .getAdapter(domain, TransactionalEditingDomain.Lifecycle.class);
        lifecycle.addTransactionalEditingDomainListener(new TransactionalEditingDomainListenerImpl() {

            @Override
            public void transactionStarted(TransactionalEditingDomainEvent event) {
                Transaction transaction = event.getTransaction();
                // Only a top-level read-write transaction records the starting emptiness; nested
                // and read-only transactions leave wasEmpty as it was.
                if (!transaction.isReadOnly() && transaction.getParent() == null) {
                    wasEmpty = EMFEntityStore.this.isEmpty();
                }
            }

            @Override
            public void transactionClosed(TransactionalEditingDomainEvent event) {
                // matches is true when the closed transaction's status has ERROR or CANCEL
                // severity; the resource set listener is then called with an event carrying no
                // notifications and no transaction.
                if (event.getTransaction().getStatus().matches(IStatus.ERROR | IStatus.CANCEL)
                        && emfEntityStoreResourceSetListener != null) {
                    emfEntityStoreResourceSetListener
                            .resourceSetChanged(new ResourceSetChangeEvent(domain, null, null));
                }
                // The event postCommit queued for this transaction is delivered only now, after
                // the transaction has closed, and is removed so it goes out once.
                EntityStoreEvent changedAfterTransactionEvent = changedAfterTransactionEvents
                        .remove(event.getTransaction());
                if (changedAfterTransactionEvent != null) {
                    entityStoreChangedAfterTransaction(changedAfterTransactionEvent);
                }
            }
        });

        // flush the command stack whenever it has something to undo or redo.
        domain.getCommandStack().addCommandStackListener(new CommandStackListener() {

            @Override
            public void commandStackChanged(EventObject event) {
                CommandStack stack = (CommandStack) event.getSource();
                // A stack with nothing to undo or redo is left alone; any other state is flushed,
                // so the EMF stack keeps no history and undo relies on the Swing edits published
                // in postCommit.
                if (!stack.canUndo() && !stack.canRedo()) {
                    return;
                }
                stack.flush();
            }
        });

	// Attaches the UML2 cache adapter only if the resource set has none yet, so it is never added
	// twice.
	if (CacheAdapter.getCacheAdapter(domain.getResourceSet()) == null) {
	    domain.getResourceSet().eAdapters().add(CacheAdapter.getInstance());
	}
    }
    
    @Deprecated
    public void empty() throws BadTransactionException {
        // Emptying is refused while a transaction is active; afterwards store listeners get an
        // event with code 1.
        InternalTransaction activeTransaction = domain.getActiveTransaction();
        if (activeTransaction != null && activeTransaction.isActive()) {
            throw new BadTransactionException();
        }
        root.empty();
        fireEntityStoreChanged(new EntityStoreEvent(this, 1));
    }
    
    @Deprecated
    public boolean isEmpty() {
        return root == null || root.isEmpty();
    }

    public void setIsProgress(boolean isProgress) {
    }

    public void open(String filepath) throws IOException, ClassNotFoundException,
	    BadTransactionException, CancelException, NonCompatibleException {
	// Both phases run without a monitor here, so no MONITOR option reaches the project.
	openProject(filepath, null);
	loadProject(null);
    }
    
    public void open(String filepath, IProgressMonitor monitor)
	    throws IOException, ClassNotFoundException, BadTransactionException,
	    CancelException, NonCompatibleException {
	SubMonitor subMonitor = SubMonitor.convert(monitor);
	// The 10 units are split 1 to opening the file and 9 to loading its contents.
	subMonitor.beginTask("Opening project", 10);
	openProject(filepath, subMonitor.newChild(1));
	loadProject(subMonitor.newChild(9));
    }
    
    public void openProject(String filepath, IProgressMonitor monitor)
	    throws IOException {
	SubMonitor subMonitor = SubMonitor.convert(monitor);
	subMonitor.beginTask("Opening project", 10);
	ProjectManagerAdapter manager = ProjectManagerAdapter
		.getProjectManagerAdapter(domain.getResourceSet());
	URI uri = URI.createFileURI(filepath);
	Project root = manager.getRootProject();
	// Closes the current root project, if any, before preOpen and before the new one is opened.
	if (root != null) {
	    root.close();
	}
	preOpen();
	subMonitor.worked(4);
	// The MONITOR option is passed only when the caller supplied a monitor; otherwise the options
	// map is null. The opened project becomes the manager's root, which loadProject reads next.
	manager.setRootProject(manager.open(uri,
		monitor == null ? null
			: Collections.singletonMap("MONITOR",
				subMonitor.newChild(5))));
	// The path becomes the name that save writes back to; it is assigned directly, so unlike
	// setName no "documentName" property change fires.
	this.documentName = filepath;
	subMonitor.done();
    }

    /**
     * Must follow openProject, because the manager's root project is used here without a null
     * check.
     */
    public void loadProject(IProgressMonitor monitor) throws IOException {
	SubMonitor subMonitor = SubMonitor.convert(monitor);
	subMonitor.beginTask("Loading project", 10);
	ProjectManagerAdapter manager = ProjectManagerAdapter
		.getProjectManagerAdapter(domain.getResourceSet());
	Project root = manager.getRootProject();
	root.load(monitor == null ? null
		: Collections.singletonMap("MONITOR", subMonitor.newChild(9)));
	String currentVersion = ModelVersionInfo.getVersionWithEdition();
	Command migrateFacetsCommand = new MigrateFacetsCommand(
		domain, root, currentVersion);
	Command loadedFacetsCommand = new LoadedFacetsCommand(domain,
		root);
	// A write transaction is started only when facet migration to the current version or facet
	// loading has work to do; the finally block commits even if a command throws.
	if (migrateFacetsCommand.canExecute()
		|| loadedFacetsCommand.canExecute()) {
	    beginTransaction();
	    try {
		Commands.execute(migrateFacetsCommand);
		Commands.execute(loadedFacetsCommand);
	    } finally {
		commitTransaction();
	    }
	}
	this.root = new EMFEntityRoot(root);
	postOpen();
	// Clearing the modified flag after migration keeps a freshly loaded file from being reported
	// as changed; store listeners then get an event with code 2.
	setModified(false);
	fireEntityStoreChanged(new EntityStoreEvent(this, 2));
	subMonitor.done();
    }
    
    protected void preOpen() {
    }

    protected void postOpen() {
    }
    
    public void open(InputStream stream) throws IOException,
	    ClassNotFoundException, BadTransactionException, CancelException,
	    NonCompatibleException {
	throw new RuntimeException("NOT IMPLEMENTED");
    }

    /**
     * Writes to the current document name, which is "no_title" until a file is opened or a name is
     * set.
     */
    public void save() throws IOException, BadTransactionException,
	    SaveFailedException {
	saveAs(documentName);
    }

    public void saveAs(String filepath, boolean unmodified)
	    throws IOException, BadTransactionException, SaveFailedException {
	setName(filepath);
	URI uri = URI.createFileURI(filepath);
	ProjectManagerAdapter
		.getRootProject(domain.getResourceSet()).saveAs(uri,
			Collections.singletonMap("SAVE_UNMODIFIED", true));
	// When asked, clears a set modified flag and fires "modified" from true to false; a store that
	// is already unmodified fires nothing.
	if (unmodified && isModified()) {
	    setModified(false);
	    firePropertyChange("modified", true, false);
	}
    }

    public void saveAs(String filepath) throws IOException,
	    BadTransactionException, SaveFailedException {
	saveAs(filepath, true);
    }
    
    /**
     * Fires "documentName" with the old and new names; firePropertyChange drops it when both are
     * the same reference.
     */
    public void setName(String name) {
	String oldValue = this.documentName;
	this.documentName = name;
	firePropertyChange("documentName", oldValue, name);
    }

    public boolean isMerged() {
        throw new RuntimeException("NOT IMPLEMENTED");
    }

    public void setMerged(boolean is) {
        throw new RuntimeException("NOT IMPLEMENTED");
    }

    public boolean isModified() {
	// With no root project on the resource set the store counts as unmodified, and setModified
	// does nothing.
	Project root = ProjectManagerAdapter.getRootProject(domain
		.getResourceSet());
	return root != null && root.isModified();
    }
    
    public void setModified(boolean modified) {
	Project root = ProjectManagerAdapter.getRootProject(domain
		.getResourceSet());
	if (root != null) {
	    root.setModified(modified);
	}
    }
    
    @Deprecated
    @Override
    public void addEntity(EObject entity) throws BadTransactionException, BadEntityException {
        // A null entity fails the instanceof test and is silently ignored; any other entity that
        // already has a container is rejected with PermitToAddEntityException.
        if (entity instanceof EObject) {
            if (entity.eContainer() != null) {
                String msg = String.format("This object has container.%s EntityStore can't have containment elements.", entity);
                throw new PermitToAddEntityException(msg);
            }
            
            ResourceSet resourceSet = domain.getResourceSet();
            Project rootProject = ProjectManagerAdapter.getRootProject(resourceSet);
            // A project without resources gets a model.axmi resource created in the resource set;
            // the entity then goes into the project's first resource.
            if (rootProject.getResources().isEmpty()) {
                LOGGER.warn("The project has no resources, create it for backward compatibility");
                resourceSet.createResource(rootProject.createResourceURI(MODEL_FILENAME), "");
            }
            Resource resource = rootProject.getResources().get(0);
            // A null feature makes AddCommand add to the resource's contents; the command is
            // executed directly, not through the command stack, and only when it can execute.
            Command command = AddCommand.create(domain, resource, null, entity);
            if (command.canExecute()) {
                command.execute();
            }
            if (logger.isTraceEnabled(changedEntityMarker)) {
                logger.trace("added:{}", entity.getClass());
            }
        }
    }
    
    @Deprecated
    @Override
    public void removeEntity(EObject entity) throws BadTransactionException {
        Project rootProject = ProjectManagerAdapter.getRootProject(domain.getResourceSet());
        // Removes the entity from the top-level contents of the project's first resource; an
        // entity that is not there is left as it is.
        Resource resource = rootProject.getResources().get(0);
        resource.getContents().remove(entity);
        
        if (logger.isTraceEnabled(changedEntityMarker)) {
            logger.trace("removed:{}", entity.getClass());
        }
    }
    
    @Deprecated
    @Override
    public boolean contains(EObject entity) {
	// An entity belongs to the store only if it is attached to this domain and its URI uses the
	// "project" scheme.
	if (!EObjects.isAttachedTo(domain, entity)) {
	    return false;
	}
	URI uri = EcoreUtil.getURI(entity);
	return uri != null && "project".equals(uri.scheme());
    }

    @Override
    public void enableTransaction(boolean enabledTransaction) {
        // When off, postCommit still queues store events and fires "empty" but publishes no
        // undoable edits.
        transactionOn = enabledTransaction;
    }

    @Override
    public void beginTransaction() throws BadTransactionException {
	try {
	    // Starts a read-write transaction with no options; being interrupted while waiting for it
	    // turns into an IllegalStateException.
	    domain.startTransaction(false, null);
	} catch (InterruptedException e) {
	    throw new IllegalStateException(e);
	}
    }

    @Override
    public boolean isInTransaction() {
	InternalTransaction activeTransaction = domain.getActiveTransaction();
	return activeTransaction != null && activeTransaction.isActive();
    }

    @Override
    public boolean commitTransaction() throws BadTransactionException {
	try {
	    domain.getActiveTransaction().commit();
	} catch (RollbackException e) {
	    // A commit that rolls back returns false; constraint violations are not logged as errors,
	    // other rollbacks are.
	    if (!Transactions.isConstraintViolation(e)) {
		logger.error(
			"A transaction was automatically rolled back on attempting to commit.",
			e);
	    }
	    return false;
	}
	return true;
    }

    protected void postCommit(ChangeDescription description,
            EntityStoreEvent entityStoreEvent) {
        // Called with the change description of a committed transaction and the store event built
        // for it.
        EMFEntityStoreEdit entityStoreEdit = new EMFEntityStoreEdit(this, description);
        // A change caused by undo or redo is not published again, and nothing is published while
        // transactions are disabled.
        if (!undoing && !redoing) {
            if (transactionOn) {
                if (logger.isTraceEnabled(undoMarker)) {
                    logger.trace("undoable event happend. {}", entityStoreEvent.getEntityEditUnit());
                }
                UndoableEditEvent ue = new UndoableEditEvent(this, entityStoreEdit);
                for (UndoableEditListener undoableEditListener : undoableEditListeners) {
                    undoableEditListener.undoableEditHappened(ue);
                }
            }
        }
        // Both flags are cleared here, so each setUndoing or setRedoing call affects only the next
        // commit.
        undoing = false;
        redoing = false;
        // For example, wasEmpty true and the store now holding entities fires "empty" from true to
        // false.
        if (wasEmpty != isEmpty()) {
            firePropertyChange("empty", wasEmpty, !wasEmpty);
        }
        // fired to the change listeners when the transaction is closed
        changedAfterTransactionEvents.put(domain.getActiveTransaction(), entityStoreEvent);
    }

    private void entityStoreChangedAfterTransaction(
            EntityStoreEvent changedEvent) {
        // One try wraps the whole loop, so a listener that throws is logged and the listeners
        // after it miss this event.
        try {
            for (EntityChangeListener entityChangeListener : entityChangeListeners) {
                entityChangeListener.entityStoreChangedAfterTransaction(changedEvent);
            }
        } catch (Exception exception) {
            logger.error("An exception has occurred during processing EntityChangeListener", exception);
        }
    }

    protected void fireEntityStoreChanged(EntityStoreEvent changedEvent) {
        // As with change listeners, one try wraps the loop, so a throwing listener is logged and
        // stops delivery to the rest.
        try {
            for (EntityStoreListener entityStoreListener : entityStoreListeners) {
                entityStoreListener.entityStoreChanged(changedEvent);
            }
        } catch (Exception exception) {
            logger.error("An exception has occurred during processing EntityStoreListener", exception);
        }
    }

    @Override
    public boolean isEnableReadOnlyElements() {
        return false;
    }

    @Override
    public void abortTransaction() throws BadTransactionException {
        InternalTransaction activeTransaction = domain.getActiveTransaction();
        // Does nothing when no transaction is active; otherwise the active one is rolled back.
        if (activeTransaction == null || !activeTransaction.isActive()) {
            return;
        }
        activeTransaction.rollback();
    }

    @Override
    public String getName() {
        return documentName;
    }

    @Deprecated
    public void setEntry(String key, EObject entryObj) {
	root.setEntry(key, entryObj);
    }
    
    @Deprecated
    @Override
    public EObject getEntry(String key) {
	return root.getEntry(key);
    }
    
    @Override
    public EObject getEntity(int id) {
	return root.getEntity(id);
    }

    @Override
    public int getId(EObject entity) {
        return root.getId(entity);
    }

    @Deprecated
    @Override
    public Iterator<EObject> entityIterator() {
	return root.entityIterator();
    }
    
    @Override
    public Iterator<String> entryIterator() {
	return root.entryIterator();
    }

    @Override
    public void addEntityStoreListener(EntityStoreListener entityStoreListener) {
        // Null listeners are rejected with a NullPointerException and duplicates ignored; store
        // listeners are inserted at the front, so the one added last is notified first.
        if (!entityStoreListeners.contains(Objects.requireNonNull(
                entityStoreListener, "listener"))) {
            entityStoreListeners.add(0, entityStoreListener);
        }
    }

    @Override
    public void addEntityChangeListener(EntityChangeListener entityChangeListener) {
        // Change listeners, unlike store listeners, are appended and so notified in the order
        // added.
        if (!entityChangeListeners.contains(Objects.requireNonNull(
                entityChangeListener, "listener"))) {
            entityChangeListeners.add(entityChangeListener);
        }
    }

    @Override
    public void addUndoableEditListener(UndoableEditListener undoableEditListener) {
        if (!undoableEditListeners.contains(Objects.requireNonNull(
                undoableEditListener, "listener"))) {
            undoableEditListeners.add(undoableEditListener);
        }
    }

    @Override
    public void removeEntityStoreListener(EntityStoreListener entityStoreListener) {
        entityStoreListeners.remove(entityStoreListener);
    }

    @Override
    public void removeEntityChangeListener(EntityChangeListener entityChangeListener) {
        entityChangeListeners.remove(entityChangeListener);
    }

    @Override
    public void removeUndoableEditListener(UndoableEditListener undoableEditListener) {
        undoableEditListeners.remove(undoableEditListener);
    }

    @Override
    public void addPropertyChangeListener(String proertyName,
            PropertyChangeListener listener) {
        // Both arguments must be non-null; the listener receives events for the named property
        // only.
        Objects.requireNonNull(proertyName, "propertyName");
        Objects.requireNonNull(listener, "listener");
        changeSupport.addPropertyChangeListener(proertyName, listener);
    }

    @Override
    public void removePropertyChangeListener(String proertyName,
            PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(proertyName, listener);
    }

    @Override
    public int size() {
        // Counts by walking the entity iterator, so each call costs one full pass over the
        // entities.
        int size = 0;
        Iterator<EObject> iterator = entityIterator();
        while (iterator.hasNext()) {
            size++;
            iterator.next();
        }
        return size;
    }

    public IEntityRoot getRoot() {
        return root;
    }
    
    public void setRoot(IEntityRoot root) {
        this.root = root;
    }

    @Override
    public IEntityRoot createEntityRootFromFile(String filepath) throws ClassNotFoundException,
	    IOException, CancelException, NonCompatibleException {
        // Opens the file into this store, replacing its current project, and returns the resulting
        // root.
        open(filepath);
        return root;
    }

    @Override
    public Object getHeaderInfoFromFile(String filepath) throws ClassNotFoundException, IOException {
        throw new RuntimeException("NOT IMPLEMENTED");
    }

    public void setParentComponent(CComponent parentComponent) {
    }

    @Override
    public void removeAllEntityStoreListenerList() {
        throw new RuntimeException("NOT IMPLEMENTED");
    }

    @Override
    public void removeAllEntityChangeListenerList() {
        throw new RuntimeException("NOT IMPLEMENTED");
    }

    @Override
    public List<EObject> getAllEntities() {
        // Copies the entities into a new list.
        return Lists.newArrayList(root.entityIterator());
    }

    @Deprecated
    @Override
    public IEntityStoreEdit getCurrentEdit() {
	throw new IllegalStateException("NOT SUPPORTED THIS IMPLEMENTATION");
    }

    protected void firePropertyChange(String key, Object oldValue,
            Object newValue) {
        // Compares by reference: boxed true and false are distinct objects, so a flag change
        // fires, while the same object passed twice fires nothing; PropertyChangeSupport also
        // skips equal non-null values.
        if (changeSupport != null && oldValue != newValue)
            changeSupport.firePropertyChange(key, oldValue, newValue);
    }

    public void setUndoing(boolean undoing) {
        this.undoing = undoing;
    }

    public void setRedoing(boolean redoing) {
        this.redoing = redoing;
    }

    public CComponent getParentComponent() {
        return null;
    }

    @Override
    public Object adapt(Object object, Object type) {
        // Uses the first adapter factory of the resource set that supports the type; returns
        // null when none does.
        for (Iterator<AdapterFactory> it = domain.getResourceSet()
                .getAdapterFactories().iterator(); it.hasNext();) {
            AdapterFactory factory = it.next();
            if (factory.isFactoryForType(type)) {
                return factory.adapt(object, type);
            }
        }
        return null;
    }

    public EditingDomain getDomain() {
	return domain;
    }

    @Override
    public void dispose() {
        // Listeners are deconfigured under the ID used at creation and the resource set is
        // disposed under exclusive access; if interrupted, the interrupt flag is restored and the
        // domain is still disposed.
        if (domain != null) {
            try {
                EditingDomainManager manager = EditingDomainManager.getInstance();
                manager.deconfigureListeners("net.dalvavo.emf.project", domain);
                domain.runExclusive(() -> ResourceSets.dispose(domain.getResourceSet()));
            } catch (InterruptedException e) {
                logger.warn("Interrupted", e);
                Thread.currentThread().interrupt();
            }
            domain.dispose();
        }
    }
}
