/*
 * Builds comparison models between two or three resource sets, limited by filters that drop remote
 * and transient resources and objects whose facet is disabled or whose hierarchy position the
 * post-processor ignores. It also supplies resource set sources: one wraps an open editable store,
 * and one opens a project file into a new ProjectStore on load and disposes it on unload.
 * unwrapEntityStore recovers the store from such a source, looking through one SourceWrapper
 * layer.
 */
package app.emf.bridge;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.io.File;
import java.util.Objects;

import net.dalvavo.emf.common.ecore.EObjects;
import net.dalvavo.golf.model.EditableStore;
import net.dalvavo.golf.model.ProjectStore;
import net.dalvavo.project.Facet;
import net.dalvavo.project.ProjectContext;
import net.dalvavo.project.compare.postprocessor.ProjectPostProcessor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.IDisposable;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.osgi.util.NLS;

public class ProjectComparisonFactory {
    private static final Predicate<? super Resource> HAS_AUTHORITY = resource -> {
        URI uri = resource.getURI();
        return uri != null && uri.hasAuthority();
    };

    private static final Predicate<? super Resource> IS_EXCLUDED_TYPE = ProjectContext.TransientResource.class::isInstance;

    /**
     * Keeps an object unless a rule excludes it: its facet is disabled in its project, or the
     * facet is hierarchical and ProjectPostProcessor ignores the tree parent of the facet root
     * that contains it. Every lookup that finds nothing keeps the object.
     */
    private static final Predicate<? super EObject> IS_COMPARABLE_OBJECT = obj -> {
        ProjectContext project = ProjectContext.forObject(obj);
        if (project == null) {
            return true;
        }
        Facet facet = findFacet(obj, project);
        if (facet == null) {
            return true;
        }
        if (!project.isFacetEnabled(facet)) {
            return false;
        }
        Facet.Descriptor facetInfo = Facet.Descriptors.INSTANCE.getDescriptor(facet);
        if (facetInfo == null) {
            return true;
        }
        if (!facetInfo.isHierarchical()) {
            return true;
        }
        // Finds the nearest container of obj that is one of the facet's root objects.
        EObject parent = EObjects.findContainer(facet.getRootObjects()::contains, obj);
        if (parent == null) {
            return true;
        }
        ITreeItemContentProvider parentProvider = ProviderLookup.adapt(parent,
            ITreeItemContentProvider.class);
        if (parentProvider == null) {
            return true;
        }
        // The tree parent of that root, as reported by its item provider, is what the
        // post-processor checks.
        Object container = parentProvider.getParent(parent);
        if (ProjectPostProcessor.isIgnored(container, parent)) {
            return false;
        }
        return true;
    };

    public static ComparisonModel compare(Notifier leftResourceSet, Notifier rightResourceSet) {
        return compareWithAncestor(leftResourceSet, rightResourceSet, null);
    }

    /**
     * The ancestor may be null, which gives a two-way comparison. Both filters are combined, so a
     * resource is kept only if it has no URI authority and is not a transient project resource.
     */
    public static ComparisonModel compareWithAncestor(Notifier leftResourceSet, Notifier rightResourceSet, Notifier ancestorResourceSet) {
        ComparisonModel comparison = new ComparisonModel(leftResourceSet, rightResourceSet,
                ancestorResourceSet);
        comparison.setResourceFilter(Predicates.and(
                Predicates.not(HAS_AUTHORITY),
                Predicates.not(IS_EXCLUDED_TYPE)));
        comparison.setObjectFilter(IS_COMPARABLE_OBJECT);
        return comparison;
    }

    public static ResourceSetSource<ResourceSet> fromEntityStore(EditableStore entityStore) {
        Objects.requireNonNull(entityStore, "entityStore");
        return new EntityStoreSource(entityStore);
    }

    public static ResourceSetSource<ResourceSet> fromFile(File file) {
        Objects.requireNonNull(file, "file");
        return new FileSource(file);
    }

    /**
     * Looks through one SourceWrapper layer only; it returns null when the result is not an
     * EntityStoreSource, and FileSource counts as one because it extends that class.
     */
    public static EditableStore unwrapEntityStore(ResourceSetSource<?> supplier) {
        ResourceSetSource<?> unwrappedSource = supplier instanceof SourceWrapper
            ? ((SourceWrapper) supplier).unwrap()
            : supplier;
        return unwrappedSource instanceof ProjectComparisonFactory.EntityStoreSource
            ? ((ProjectComparisonFactory.EntityStoreSource) unwrappedSource).getEntityStore()
            : null;
    }

    /**
     * The project's own facet lookup takes precedence; otherwise the nearest containing Facet is
     * used, which may be null.
     */
    private static Facet findFacet(EObject obj, ProjectContext project) {
        Facet facet = project.getFacet(obj);
        if (facet != null) {
            return facet;
        }
        return EObjects.getContainerOfType(Facet.class, obj);
    }

    static class EntityStoreSource extends EntityStoreSourceBase<ResourceSet> {
        protected EditableStore entityStore;

        public EntityStoreSource(EditableStore entityStore) {
            this.entityStore = entityStore;
        }

        public EditableStore getEntityStore() {
            return entityStore;
        }

        /**
         * Returns null when the store is null or has no editing domain yet, so a FileSource
         * reports null until load has opened the project.
         */
        public ResourceSet getResourceSet() {
            if (entityStore != null) {
                EditingDomain domain = entityStore.getDomain();
                if (domain != null) {
                    return domain.getResourceSet();
                }
            }
            return null;
        }

        @Override
        public Notifier getNotifier() {
            return getResourceSet();
        }

        @Override
        public Object get() {
            return getResourceSet();
        }
    }

    /**
     * Owns a ProjectStore created here: load opens the file into it by absolute path, and unload
     * disposes it.
     */
    static class FileSource extends EntityStoreSource {
        protected File file;

        public FileSource(File file) {
            super(new ProjectStore());
            this.file = file;
        }

        @Override
        public void load(IProgressMonitor monitor) throws Exception {
            entityStore.openProjectWithProgress(file.getAbsolutePath(), monitor);
        }

        @Override
        public void unload(IProgressMonitor monitor) {
            // One unit of work covers the whole unload; the store is disposed only if it
            // implements IDisposable, and the monitor is marked done either way.
            SubMonitor subMonitor = SubMonitor.convert(monitor, 1);
            subMonitor.setTaskName(NLS.bind("Unloading project file '{0}'.", file));
            if (entityStore instanceof IDisposable) {
                ((IDisposable) entityStore).dispose();
            }
            subMonitor.done();
        }
    }
}
