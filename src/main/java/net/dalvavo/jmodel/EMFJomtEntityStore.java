/*
 * Entity store backed by an EMF transactional editing domain whose resources are organised into a
 * root Project with facets. Most query methods hand off to a JomtEntityStoreOperation built around
 * this store, while getModels walks the resource set itself and narrows resources outside any
 * project down to model-library content. loadProject upgrades projects that have no facets: it
 * moves UML models and diagrams into a UML facet and mind-map diagrams into a mind-map facet.
 * saveAs and setModelManageInfo append a version-history entry through updateVersionHistory
 * without changing the modified flag.
 */
package net.dalvavo.jmodel;

import static java.util.Objects.nonNull;

import com.google.common.collect.AbstractIterator;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import net.dalvavo.emf.edit.command.Commands;
import net.dalvavo.golf.model.BadTransactionException;
import net.dalvavo.golf.model.EMFEntityStore;
import net.dalvavo.golf.model.SaveFailedException;
import net.dalvavo.jomt.jsystem.ModelVersionInfo;
import net.dalvavo.notation.mindmap.MMDiagram;
import net.dalvavo.notation.mindmap.MMNotationPlugin;
import net.dalvavo.notation.mindmap.edit.CreateMMNotationRootCommand;
import net.dalvavo.project.Facet;
import net.dalvavo.project.IFacetActivator;
import net.dalvavo.project.Project;
import net.dalvavo.project.ProjectFactory;
import net.dalvavo.project.ProjectManagerAdapter;
import net.dalvavo.project.edit.command.AddProjectVersionHistoryCommand;
import net.dalvavo.uml2.PrimitiveTypes;
import net.dalvavo.uml2.Profiles;
import net.dalvavo.uml2.uml.matcher.ModelMatcher;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.Transaction;
import org.eclipse.emf.transaction.TransactionalCommandStack;
import org.eclipse.uml2.uml.Action;
import org.eclipse.uml2.uml.Artifact;
import org.eclipse.uml2.uml.Association;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Comment;
import org.eclipse.uml2.uml.Component;
import org.eclipse.uml2.uml.Connector;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.Node;
import org.eclipse.uml2.uml.ObjectNode;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Port;
import org.eclipse.uml2.uml.Profile;
import org.eclipse.uml2.uml.State;
import org.eclipse.uml2.uml.Type;
import org.eclipse.uml2.uml.UseCase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class EMFJomtEntityStore extends EMFEntityStore
	implements IJomtEntityStore, M1ModelProvider, PrimitiveTypeProvider {
	private static final Logger LOGGER = LoggerFactory.getLogger(EMFJomtEntityStore.class);

	/**
	 * Helper that receives this store in the constructor and answers the classifier, package,
	 * diagram and element queries below.
	 */
	private JomtEntityStoreOperation operation;

	public EMFJomtEntityStore() {
		operation = new JomtEntityStoreOperation(this);
	}

	@Override
	public void setNoCheckModelVersion(boolean noCheckModelVersion) {
	}

	@Override
	public boolean readDefaultModel() {
		return true;
	}

	@Override
	public void loadProject(IProgressMonitor monitor) throws IOException {
		super.loadProject(monitor);
		Project root = ProjectManagerAdapter.getRootProject(domain.getResourceSet());
		// Returns the root's facet for a symbolic name, creating it on first use with the
		// registry's display name and copies of the root's version histories, so the root keeps
		// its own entries; a later call for the same name returns the facet created by the first.
		Function<String, Facet> getFacet = symbolicName -> {
			Facet facet = root.getFacet(symbolicName);
			if(nonNull(facet))
				return facet;
			facet = ProjectFactory.eINSTANCE.createFacet();
			facet.setName(IFacetActivator.Registry.INSTANCE.get(symbolicName).getName());
			facet.setSymbolicName(symbolicName);
			facet.getVersionHistories().addAll(EcoreUtil.copyAll(root.getVersionHistories()));
			root.getFacets().add(facet);
			return facet;
		};
		// A project with no facets is migrated inside one transaction, which the finally block
		// commits even if the migration throws, and the modified flag is cleared afterwards so the
		// migration alone does not mark the loaded project as changed.
		if(root.getFacets().isEmpty()) {
			// migrate project
			beginTransaction();
			try {
				Facet umlFacet = getFacet.apply("net.dalvavo.uml2.uml");
				// Models and UML diagrams go to the UML facet, mind-map diagrams are gathered and
				// handled after the contents loop, and anything else stays in its resource.
				for(Resource r : new ArrayList<>(root.getResources())) {
					List<MMDiagram> diagrams = new ArrayList<>();
					for(EObject o : new ArrayList<>(r.getContents())) {
						if(o instanceof Model) {
							umlFacet.getContents().add(o);
						} else if (o instanceof MMDiagram) {
							diagrams.add((MMDiagram) o);
						} else if (o instanceof UMLDiagram) {
							umlFacet.getContents().add(o);
						}
					}
					for(MMDiagram d : diagrams) {
						// The mind-map facet is created only when a resource holds a mind-map diagram,
						// so a project without one gets just the UML facet. Each diagram first gets a
						// notation root through the command and is then moved into the facet.
						Facet mmFacet = getFacet.apply(MMNotationPlugin.FACET_SYMBOLIC_NAME);
						Commands.execute(new CreateMMNotationRootCommand(domain, mmFacet, d.getParent(), d));
						mmFacet.getContents().add(d);
					}
				}
			} finally {
				commitTransaction();
			}
			setModified(false);
		}
	}

	@Override
	public boolean readDefaultModel(String uri) {
		// The boolean result is not used here.
		this.readDefaultModel();

		Resource res = domain.createResource(uri);
		// A missing resource for the URI is logged and reported as false, and a load IOException
		// also gives false, so true means the resource was both created and loaded.
		if (res == null) {
			LOGGER.warn("Specified resource '{}' is not found.", uri);
			return false;
		}
		try {
			res.load(Collections.emptyMap());
		} catch (IOException e) {
			LOGGER.error("Loading error has occurred.", e);
			return false;
		}
		return true;
	}

	@Override
	public String getDefaultModelFilePath() {
		return "";
	}

	@Override
	public void saveAs(String filePath, boolean unmodified) throws
		IOException, BadTransactionException, SaveFailedException {
		// The version entry is added before writing so the saved file contains it.
		updateVersionHistory();
		super.saveAs(filePath, unmodified);
	}

	@Override
	public Iterator<Classifier> getClassifierEntities(String name) {
		return operation.getClassifierEntities(name);
	}

	@Override
	public Iterator<Classifier> getAllClassifierEntities(String stereotypeExpression) {
		return operation.getAllClassifierEntries(stereotypeExpression);
	}

	@Override
	public List<Classifier> getAllClassifiers() {
		return operation.getAllClassifiers();
	}

	@Override
	public List<Component> getAllComponents() {
		return operation.getAllComponents();
	}

	@Override
	public List<Artifact> getAllArtifacts() {
		return operation.getAllArtifacts();
	}

	@Override
	public List<Classifier> getAllClassifierEntitiesForStereotype() {
		return operation.getAllClassifierEntitiesForStereotype();
	}

	@Override
	public List<org.eclipse.uml2.uml.Package> getAllPackageEntities() {
		return operation.getAllPackageEntities();
	}

	@Override
	public List<org.eclipse.uml2.uml.Package> getAllRootPackageEntities() {
		return operation.getAllRootPackageEntities();
	}



	@Override
	public List<Classifier> getSortedAllClassifierEntities() {
		return operation.getSortedAllClassifierEntities();
	}

	@Override
	public List<Classifier> getSortedAllInterfaceEntities() {
		return operation.getSortedAllInterfaceEntities();
	}

	@Override
	public List<Classifier> getSortedAllClassifierEntities(Element namespace) {
		return operation.getSortedAllClassifierEntities(namespace);
	}

	@Override
	public List<UMLActivityDiagram> getSortedAllActivityDgmEntities() {
		return operation.getSortedAllActivityDgmEntities();
	}

	@Override
	public List<UMLStateChartDiagram> getSortedAllStatemachineDgmEntities() {
		return operation.getSortedAllStatemachineDgmEntities();
	}

	@Override
	public List<Classifier> getSortedAllClassifierEntitiesWithoutExtension(Element extensionPoint) {
		return operation.getSortedAllClassifierEntitiesWithoutExtension(extensionPoint);
	}

	@Override
	public List<Operation> getAllOperationEntities() {
		return operation.getAllOperationEntities();
	}

	@Override
	public List<UseCase> getAllUseCaseEntities() {
		return operation.getAllUseCaseEntities();
	}

	@Override
	public List<Operation> getSortedAllOperationEntities() {
		return operation.getSortedAllOperationEntities();
	}

	@Override
	public String getPackageName(Classifier classifier) {
		return operation.getPackageName(classifier);
	}

	@Override
	public void clearModified() {
		setModified(false);
	}

	@Override
	public void importXMI(File file, JudeReader reader, String replacePath) throws
		IOException, ClassNotFoundException, BadTransactionException, SAXException {
		throw new RuntimeException("NOT IMPLEMENT");
	}

	@Override
	public void importXMI(String filePath, JudeReader reader, String replacePath) throws
		IOException, ClassNotFoundException, BadTransactionException, SAXException {
		throw new RuntimeException("NOT IMPLEMENT");
	}

	@Override
	public void exportXMI(JudeWriter writer) throws BadTransactionException, IOException, SAXException {
		throw new RuntimeException("NOT IMPLEMENT");
	}

	@Override
	public ModelManageInfo getModelManageInfo() {
		return new ModelManageInfo();
	}

	@Override
	public void setModelManageInfo(ModelManageInfo info) {
		// The passed info is not read; the call only records the current version in the project
		// history.
		updateVersionHistory();
	}

	@Override
	public List<Association> getBaseAssociations(Connector connector) {
		return operation.getBaseAssociations(connector);
	}

	@Override
	public List<Lifeline> getAllLifelineEntities() {
		return operation.getAllLifelineEntities();
	}

	@Override
	public List<ObjectNode> getAllObjectNodeEntities() {
		return operation.getAllObjectNodeEntities();
	}

	@Override
	public List<Comment> getAllNoteEntities() {
		return operation.getAllNoteEntities();
	}

	@Override
	public List<Action> getAllActionStateEntities() {
		return operation.getAllActionStateEntities();
	}

	@Override
	public List<State> getAllStateEntities() {
		return operation.getAllStateEntities();
	}

	@Override
	public List<Node> getAllNodeEntities() {
		return operation.getAllNodeEntities();
	}

	@Override
	public List<Port> getAllPortEntities() {
		return operation.getAllPortEntities();
	}

	@Override
	public Type getPrimitiveType(String typeName) {
		return PrimitiveTypes.get(domain.getResourceSet(), typeName).get();
	}

	@Override
	public void applyProfile(EObject model) {
		// Anything that is not a UML Model is left unchanged.
		if (model instanceof Model) {
			((Model) model).applyProfile((Profile)Profiles.getStandardProfile(domain.getResourceSet()).get());
		}
	}

	@Override
	public <T extends EObject> List<EObject> getModels() {
		return getModels(ModelMatcher.ALL);
	}

	@Override
	public <T extends EObject> List<T> getModels(ModelMatcher<T> matcher) {
		ResourceSet resourceSet = domain.getResourceSet();
		ProjectManagerAdapter pm = ProjectManagerAdapter.getProjectManagerAdapter(resourceSet);
		List<Iterator<EObject>> iterators = new ArrayList<>(resourceSet.getResources().size());
		for (Resource res : resourceSet.getResources()) {
			// Walks each resource's proper contents depth first, resolving proxies.
			TreeIterator<EObject> iter = EcoreUtil.getAllProperContents(res, true);
			if(nonNull(pm.getContainingProject(res))) {
				iterators.add(iter);
			} else {
				// outside a project, only elements in a model library are visited
				iterators.add(new AbstractIterator<EObject>() {
					@Override
					protected EObject computeNext() {
						while(iter.hasNext()) {
							EObject o = iter.next();
							if(isInModelLibrary(o))
								return o;
							iter.prune();
						}
						// Signals the end of this resource's elements to the Guava iterator.
						endOfData();
						return null;
					}
				});
			}
		}
		// Lazily chains all resources in resource-set order, keeps instances of the matcher's
		// target class and then applies isMatch; the pruning iterators run only as the list below
		// is filled.
		Iterator<T> iterator = Iterators.filter(Iterators.filter(Iterators.concat(iterators.iterator()), matcher.getTargetClass()), t -> matcher.isMatch(t));
		List<T> collect = Lists.newArrayList(iterator);
		Comparator<? super T> comparator = matcher.getComparator();
		// Without a comparator the list stays in traversal order.
		if(comparator != null)
			collect.sort(comparator);
		return collect;
	}

	protected void updateVersionHistory() {
		Command command = AddProjectVersionHistoryCommand.create(domain, ModelVersionInfo.getVersionWithEdition(), ModelVersionInfo.getModelVersion());
		// When the command cannot execute, no history entry is added and the modified flag is not
		// touched.
		if (command.canExecute()) {
			boolean modified = isModified();
			try {
				TransactionalCommandStack stack = (TransactionalCommandStack) domain.getCommandStack();
				// The command runs with the unprotected option, then flush empties the command
				// stack's undo and redo history, so the entry cannot be undone.
				stack.execute(command, Collections.singletonMap(Transaction.OPTION_UNPROTECTED, true));
				stack.flush();
			} catch (Exception e) {
				LOGGER.error("Failed to update model version", e); //$NON-NLS-1$
			} finally {
				// Restores the flag read before execution, even after a failure, so adding the
				// entry alone never leaves the store marked modified.
				setModified(modified);
			}
		}
	}

	private boolean isInModelLibrary(EObject eObject) {
		// Non-UML objects and elements without an enclosing package count as outside any model
		// library.
		if (!(eObject instanceof Element)) {
			return false;
		}

		org.eclipse.uml2.uml.Package container = ((Element) eObject).getNearestPackage();
		if (container == null) {
			return false;
		}

		return container.isModelLibrary();
	}
}
