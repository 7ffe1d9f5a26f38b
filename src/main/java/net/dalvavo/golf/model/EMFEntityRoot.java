/*
 * Adapts a Project's EMF resources to IEntityRoot. Adding, removing, containment checks, id lookup
 * and the store array use only the top-level contents of the first resource, while emptiness and
 * entity iteration cover all resources. Named entries live in a map. "ProjectModel" is
 * additionally stored as the first content of the UML facet and read back from the first facet
 * that has contents. Ids are identity hash codes.
 */
package net.dalvavo.golf.model;

import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.dalvavo.project.Facet;
import net.dalvavo.project.IFacetActivator;
import net.dalvavo.project.Project;
import net.dalvavo.project.ProjectFactory;
import net.dalvavo.project.VersionHistory;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EMFEntityRoot implements IEntityRoot {
    private static final Logger LOGGER = LoggerFactory.getLogger(EMFEntityRoot.class);

    private Project project;

    /**
     * Entry names mapped to entities; only setEntry writes it, and entryIterator lists its keys.
     */
    protected Map<String, EObject> entries = new HashMap<>();

    public EMFEntityRoot(Project project) {
        this.project = project;
    }

    @Override
    public void empty() {
        // Unloading each resource clears its contents, so isEmpty reports true afterwards.
        project.getResources().forEach(Resource::unload);
    }

    @Override
    public boolean isEmpty() {
        // Needs every resource to have no top-level content; a project with no resources counts as
        // empty.
        return project.getResources().stream().allMatch(r -> r.getContents().isEmpty());
    }

    public void addEntity(EObject semanticElement) {
        // Requires at least one resource, since get(0) throws otherwise.
        project.getResources().get(0).getContents().add(semanticElement);
    }

    public void removeEntity(EObject semanticElement) throws BadEntityException {
        project.getResources().get(0).getContents().remove(semanticElement);
    }

    public boolean contains(EObject item) {
        return project.getResources().get(0).getContents().contains(item);
    }

    @Override
    public void setEntry(String key, EObject entity) throws BadEntityException {
        // The entity must be a top-level content of the first resource.
        if (!contains(entity)) {
            throw new BadEntityException("No such entity for setting entry");
        }

        // The entity becomes the facet's first content, replacing any current first element,
        // unless the facet already holds it anywhere.
        if ("ProjectModel".equals(key)) {
            EList<EObject> contents = prepareUMLFacet().getContents();
            if (!contents.contains(entity)) {
                if (contents.isEmpty()) {
                    contents.add(entity);
                } else {
                    contents.set(0, entity);
                }
            }
        }

        entries.put(key, entity);
    }

    @Deprecated
    protected Facet prepareUMLFacet() {
        // When the facet is missing, one is created and filled from the registered descriptor if
        // one exists. It is then added to the project so later calls find it.
        Facet facet = project.getFacet("net.dalvavo.uml2.uml");
        if (facet != null) {
            return facet;
        }

        LOGGER.warn("The project has no UML facet, create it for backward compatibility");
        facet = ProjectFactory.eINSTANCE.createFacet();
        facet.setSymbolicName("net.dalvavo.uml2.uml");
        Object object = IFacetActivator.Registry.INSTANCE.get("net.dalvavo.uml2.uml");
        if (object instanceof IFacetActivator.Descriptor) {
            IFacetActivator.Descriptor descriptor = (IFacetActivator.Descriptor) object;

            VersionHistory versionHistory = ProjectFactory.eINSTANCE.createVersionHistory();
            versionHistory.setModelProducer(project.getLastModelProducer());
            versionHistory.setModelVersion(descriptor.getVersion());
            versionHistory.setLastModified(project.getLastModified());

            facet.setName(descriptor.getName());
            facet.addVersionHistory(versionHistory);
        }
        project.getFacets().add(facet);

        return facet;
    }

    @Override
    public EObject getEntry(String entryName) {
        // Returns the first element of the first facet with any contents; if no facet has
        // contents, the map is consulted.
        if ("ProjectModel".equals(entryName)) {
            for (Facet f : project.getFacets()) {
                for (Iterator<EObject> i = f.getContents().iterator(); i.hasNext();) {
                    return i.next();
                }
            }
        }

        EObject obj = entries.get(entryName);
        if (obj == null) {
            throw new BadEntityException("No such entity for setting entry");
        }

        return obj;
    }

    @Override
    public EObject getEntity(int id) {
        // Linear scan of the first resource's top-level contents by identity hash code; null when
        // nothing matches.
        for (Object obj : project.getResources().get(0).getContents()) {
            if (obj instanceof EObject) {
                EObject entity = (EObject) obj;
                if (getId(entity) == id) {
                    return entity;
                }
            }
        }
        return null;
    }

    @Override
    public int getId(EObject item) {
        return System.identityHashCode(item);
    }

    @Override
    public Iterator<EObject> entityIterator() {
        // Lazily chains full-tree iterators of all resources in order, resolving proxies as it
        // goes.
        return Iterators.concat(Iterables.transform(project.getResources(),
                r -> EcoreUtil.<EObject>getAllContents(r, true)).iterator());
    }

    public EObject[] getStoreArray() {
        return project.getResources().get(0).getContents().toArray(new EObject[0]);
    }

    @Override
    public Iterator<String> entryIterator() {
        return this.entries.keySet().iterator();
    }
}
