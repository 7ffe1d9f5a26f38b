/*
 * Exposes a Project's resources as an entity store. Unloading, emptiness checks and full iteration
 * cover every resource, while add, remove, contains, hash lookup and getContents use only the
 * first resource. Named entries live in an in-memory map, except "ProjectModel", which is written
 * to and read from the project's facets. When the project has no resources, the first-resource
 * methods fail on get(0) with IndexOutOfBoundsException.
 */
package net.dalvavo.golf.model;

import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.dalvavo.project.Facet;
import net.dalvavo.project.Project;
import net.dalvavo.project.ProjectFactory;
import net.dalvavo.project.VersionHistory;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.uml2.uml.Model;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectEntityStore implements EntityStore {
	private static final Logger logger = LoggerFactory.getLogger(ProjectEntityStore.class);

    private Project project;
    protected Map<String, EObject> entries = new HashMap<>();

    public ProjectEntityStore(Project project) {
    	this.project = project;
    }


    @Override
    public void unloadResources() {
        project.getResources().forEach(resource -> resource.unload());
    }

    @Override
    public boolean isEmpty() {
        // True when every resource has no contents, including when the project has no resources at
        // all.
        return project.getResources().stream().allMatch(resource -> resource.getContents().isEmpty());
    }

    public void addToResource(EObject eobject) {
        project.getResources().get(0).getContents().add(eobject);
    }

    public void removeFromResource(EObject object) throws EntityStoreException {
        project.getResources().get(0).getContents().remove(object);
    }

    public boolean containsInResource(EObject eobject) {
        return project.getResources().get(0).getContents().contains(eobject);
    }

    @Override
    public void setEntry(String name, EObject value) throws EntityStoreException {
        // The value must be a top-level content of the first resource; nested objects are
        // rejected.
        if (!containsInResource(value)) {
            throw new EntityStoreException("No such entity for setting entry");
        } else if ("ProjectModel".equals(name)) {
            // sync model facet
            EList<EObject> models = getUmlFacet().getModels();
            if (!models.contains(value)) {
                // The UML facet's first model slot is replaced rather than appended to, so only
                // one project model is kept there.
                if (models.isEmpty()) {
                    models.add(value);
                } else {
                    models.set(0, value);
                }
            }
        }
        entries.put(name, value);
    }

    @Deprecated
    protected Facet getUmlFacet() {
    	Facet umlFacet = project.getFacet("net.dalvavo.uml2.uml");
        if (umlFacet != null) {
            return umlFacet;
        }
        logger.warn("The project has no UML facet, create it for backward compatibility");
        umlFacet = ProjectFactory.eINSTANCE.createFacet();
        umlFacet.setNsUri("net.dalvavo.uml2.uml");
        Facet.Descriptor descriptor = Facet.Registry.DESCRIPTORS.get("net.dalvavo.uml2.uml");
        if (descriptor != null) {
        	VersionHistory versionHistory = ProjectFactory.eINSTANCE.createVersionHistory();
        	versionHistory.setProjectId(project.getId());
        	versionHistory.setVersion(descriptor.getVersion());
        	versionHistory.setTimestamp(project.getTimestamp());
        	umlFacet.setName(descriptor.getName());
        	umlFacet.setVersionHistory(versionHistory);
        }
        project.getFacets().add(umlFacet);
        return umlFacet;
    }

    @Override
    public EObject getEntry(String name) {
        // Ignores the entries map and returns the first model of the first facet whose first model
        // is a UML Model, or null when there is none.
        if ("ProjectModel".equals(name)) {
            for (Facet facet : project.getFacets()) {
                EList<EObject> entities = facet.getModels();
                if (!entities.isEmpty()) {
                    EObject entity = entities.get(0);
                    if (entity instanceof Model) {
                        return entity;
                    }
                }
            }
            return null;
        }
        EObject entry = entries.get(name);
        if (entry == null) {
            // Thrown even though the method declares no exception, so EntityStoreException must be
            // unchecked.
            throw new EntityStoreException("No such entity for setting entry");
        }
        return entry;
    }

    @Override
    public EObject findByHash(int hash) {
        // Linear scan of top-level contents of the first resource only; if two objects share an
        // identity hash, the first one found is returned.
        for (Object content : project.getResources().get(0).getContents()) {
            if (content instanceof EObject) {
                EObject eObject = (EObject) content;
                if (identityHash(eObject) == hash) {
                    return eObject;
                }
            }
        }
        return null;
    }

    @Override
    public int identityHash(EObject eObject) {
        return System.identityHashCode(eObject);
    }

    @Override
    public Iterator<EObject> iterateAllContents() {
        // Lazily chains full containment trees of every resource; the true argument makes
        // EcoreUtil resolve proxies while iterating.
        return Iterators.concat(Iterables.transform(project.getResources(), resource ->
                EcoreUtil.<EObject>getAllContents(resource, true)).iterator());
    }

    public EObject[] getContents() {
        return project.getResources().get(0).getContents().toArray(new EObject[0]);
    }

    @Override
    public Iterator<String> getEntryKeys() {
        // Iterates live map keys, so "ProjectModel" appears only if it was stored through
        // setEntry.
        return entries.keySet().iterator();
    }
}
