/*
 * Wraps a project store's editing domain to load resources, answer UML queries and upgrade the
 * model version before each save. Classifier, operation and state-machine lookups are forwarded to
 * a delegate, while type and profile lookups go straight to the resource set. findElements walks
 * every resource in the set: user resources in full, and other resources only inside model-library
 * packages. Upgrades run as one command on the transactional stack, with the project's dirty flag
 * put back afterwards.
 */
package net.dalvavo.jmodel;

import app.emf.bridge.ElementQuery;
import app.emf.bridge.ModelUpgradeCommands;
import app.emf.bridge.ModelVersions;
import app.emf.bridge.ProfileResolver;
import app.emf.bridge.TypeResolver;

import com.google.common.base.Predicate;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.common.collect.UnmodifiableIterator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.dalvavo.golf.model.SaveException;
import net.dalvavo.golf.model.BadTransactionException;
import net.dalvavo.golf.model.ProjectStore;
import net.dalvavo.project.ProjectInfo;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.TransactionalCommandStack;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelResourceManager extends ProjectStore implements ModelAccessor, ElementFinder, ModelUpdater {

	private static final Logger logger = LoggerFactory.getLogger(ModelResourceManager.class);

	/**
	 * The delegate is given this manager, so its queries run against the same resource set.
	 */
	private ModelQueryDelegate delegate = new ModelQueryDelegate(this);

	public void setAutoUpdate(boolean autoUpdate) {
	}

	public boolean isReady() {
		return true;
	}

	/**
	 * A null resource from createResource and an IOException during load both log and give false;
	 * only a load that completes gives true.
	 */
	public boolean loadResource(String location) {
		isReady();
		Resource loadedResource = editingDomain.createResource(location);
		if (loadedResource == null) {
			logger.warn("Specified resource '{}' is not found.", location);
			return false;
		}
		try {
			loadedResource.load(Collections.EMPTY_MAP);
			return true;
		} catch (IOException e) {
			logger.error("Loading error has occurred.", e);
			return false;
		}
	}

	public String getDefaultPath() {
		return "";
	}

	@Override
	public void saveProjectFile(String path, boolean updateDirty) throws IOException, BadTransactionException, SaveException {
		// アップグレード処理を追加。
		upgradeModelVersion();

		// The upgrade runs first, so the file written by the store already holds the current model
		// version.
		super.saveProjectFile(path, updateDirty);
	}

	public Iterator<Classifier> getClassifierIterator(String name) {
		return delegate.getClassifierIterator(name);
	}

	public List<Classifier> getClassifiers() {
		return delegate.getClassifiers();
	}

	public List<Classifier> getClassifierList() {
		return delegate.getClassifierList();
	}

	public List<Classifier> getOwnedClassifiers(Element element) {
		return delegate.getOwnedClassifiers(element);
	}

	public List<UMLStateChartDiagram> getStateMachines() {
		return delegate.getStateMachines();
	}

	public List<Operation> getOperations() {
		return delegate.getOperations();
	}

	public String getClassifierName(Classifier classifier) {
		return delegate.getClassifierName(classifier);
	}

	public void resetDirtyFlag() {
		setProjectDirty(false);
	}

	public ModelHelper createHelper() {
		return new ModelHelper();
	}

	/**
	 * The helper argument is not read; the call runs the same upgrade as a save does.
	 */
	public void refreshModelVersion(final ModelHelper helper) {
		upgradeModelVersion();
	}

	public Type findType(String name) {
		return TypeResolver.findType(this.editingDomain.getResourceSet(), name);
	}

	/**
	 * Only a Model gets the profile; any other object passes through unchanged.
	 */
	public void applyProfileTo(EObject element) {
		if (element instanceof Model) {
			((Model) element).applyProfile(ProfileResolver.getProfile(editingDomain.getResourceSet()));
		}
	}

	public <T extends EObject> List<EObject> getAllElements() {
		return findElements(ElementQuery.ALL);
	}

	/**
	 * One lazy iterator is built per resource, then concatenated, filtered by type, then by the
	 * matcher, and copied once into the result list.
	 */
	public <T extends EObject> List<T> findElements(final ElementQuery<T> matcher) {
		final ResourceSet resourceSet = editingDomain.getResourceSet();
		final ProjectInfo projectInfo = ProjectInfo.get(resourceSet);

		// リソース単位で手軽にデータ化できるのでまずはリソース単位でiteratorを作る
		List<Iterator<? extends EObject>> iterators = new ArrayList<Iterator<? extends EObject>>(resourceSet.getResources().size());
		for (Resource resource : resourceSet.getResources()) {
			final TreeIterator<EObject> contents = EcoreUtil.getAllProperContents(resource, true);
			// Resources with a user entry in the project info are walked whole, with no library
			// check.
			if (projectInfo.getUserResourceEntry(resource) != null) { // ユーザーリソースならば
				iterators.add(contents);//そのまま追加
			} else {
				// モデルライブラリ外の要素は子孫ごと除外する
				iterators.add(new AbstractIterator<EObject>() {
					protected EObject findNextLibraryElement() {
						while (contents.hasNext()) {
							EObject next = contents.next();
							if (isInModelLibrary(next)) {
								return next;
							}
							// Pruning skips the rejected element's whole subtree, so a library
							// package nested under a non-library element is never reached.
							contents.prune();
						}
						// endOfData marks the iterator as finished, and the null return is then
						// ignored.
						endOfData();
						return null;
					}
					@Override
					protected EObject computeNext() {
						return findNextLibraryElement();
					}
				});
			}
		}
		//単純に上で連結する場合と違い、この時点でフィルタするのでデータ自体はほとんどコピーせず済む 
		UnmodifiableIterator<T> iterator = Iterators.filter(Iterators.<EObject> concat(iterators.iterator()), matcher.getElementType());
		List<T> rt = Lists.newArrayList(Iterators.filter(iterator, new Predicate<EObject>() {
			public boolean apply(final EObject eObject) {
				return matcher.matches(eObject);
			}
		}));
		// Without a comparator the list keeps walk order: resources in set order, and depth-first
		// within each resource.
		Comparator<? super T> comparator = matcher.getComparator();
		if (comparator != null) {
			rt.sort(comparator);
		}
		return rt;
	}

	/**
	 * モデルをアップグレードします。
	 */
	protected void upgradeModelVersion() {
		Command command = ModelUpgradeCommands.create(editingDomain, ModelVersions.getPrevious(),
				ModelVersions.getCurrent());
		if (command.canExecute()) {
			// The flag is read before the upgrade and restored in finally, so an upgrade alone,
			// even a failed one, leaves dirtiness as it was.
			boolean isProjectDirty = isProjectDirty();
			try {
				TransactionalCommandStack stack = (TransactionalCommandStack) editingDomain.getCommandStack();
				// The unprotected option lets the command write without the usual transaction
				// recording, and flush then clears the stack so the upgrade cannot be undone.
				stack.execute(command, Collections.singletonMap(
						org.eclipse.emf.transaction.Transaction.OPTION_UNPROTECTED, true));
				stack.flush();
			} catch (Exception e) {
				// Failures are only logged, so a save still goes on with the model as it is.
				logger.error("Failed to update model version", e);
			} finally {
				setProjectDirty(isProjectDirty);
			}
		}
	}

	/**
	 * Objects that are not UML Elements, and Elements with no nearest package, count as outside
	 * the library.
	 */
	private boolean isInModelLibrary(EObject eObject) {
		if (!(eObject instanceof Element)) {
			return false;
		}
		org.eclipse.uml2.uml.Package p = ((Element) eObject).getNearestPackage();
		return p != null && p.isModelLibrary();
	}
}
