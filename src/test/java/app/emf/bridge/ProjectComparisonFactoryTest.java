/*
 * Exercises the comparison setup: a file source loads a saved project into a resource set and
 * empties the set on unload, the resource filter admits a relative-URI XMI resource but not a
 * remote or transient one, and the object filter follows the enabled flag of the facet that lists
 * a model.
 */
package app.emf.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.UMLFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.common.base.Predicate;

import net.dalvavo.golf.model.ProjectStore;
import net.dalvavo.project.Facet;
import net.dalvavo.project.Project;
import net.dalvavo.project.ProjectContext;
import net.dalvavo.project.ProjectFactory;
import net.dalvavo.project.ProjectManager;

class ProjectComparisonFactoryTest {

    @Test
    void fileSourceLoadsASavedProjectAndUnloadDisposesIt(@TempDir Path dir) throws Exception {
        // A project with one model named compared is saved to a temporary file and disposed, so
        // the source must read it back from disk.
        ProjectStore saved = new ProjectStore();
        saved.beginTransaction();
        Model model = UMLFactory.eINSTANCE.createModel();
        model.setName("compared");
        saved.addEntity(model);
        saved.commitTransaction();
        String file = dir.resolve("left.axmp").toString();
        saved.saveAs(file);
        saved.dispose();

        ResourceSetSource<ResourceSet> source = ProjectComparisonFactory.fromFile(new File(file));
        source.load(null);
        // After load, get and getNotifier return the same resource set, and the store behind the
        // source is a ProjectStore.
        ResourceSet resourceSet = (ResourceSet) source.get();
        assertSame(resourceSet, source.getNotifier());
        assertTrue(ProjectComparisonFactory.unwrapEntityStore(source) instanceof ProjectStore);
        // Exactly one Model root must be found across all resources, the one saved above.
        assertEquals(List.of("compared"), modelNames(resourceSet));

        source.unload(null);
        // Unloading must remove every resource from the set, not merely unload them.
        assertTrue(resourceSet.getResources().isEmpty());
    }

    @Test
    void resourceFilterKeepsOnlyPlainResources() {
        ResourceSet left = new ResourceSetImpl();
        ComparisonModel comparison = ProjectComparisonFactory.compare(left, new ResourceSetImpl());
        // Comparing two sets gives a two-way comparison: the first set is the left side and there
        // is no ancestor.
        assertSame(left, comparison.getLeft());
        assertNull(comparison.getAncestor());
        Predicate<? super Resource> filter = comparison.getResourceFilter();

        // Only the relative URI passes; the http one and the TransientResource, which
        // ProjectPostProcessor also treats as outside the saved project, are rejected.
        assertTrue(filter.apply(new XMIResourceImpl(URI.createURI("model.auml"))));
        assertFalse(filter.apply(new XMIResourceImpl(URI.createURI("http://host/model.auml"))));
        assertFalse(filter.apply(new ProjectContext.TransientResource(URI.createURI("scratch.auml"))));
    }

    @Test
    void objectFilterLeavesOutObjectsOfADisabledFacet() {
        ResourceSet resourceSet = new ResourceSetImpl();
        Project project = ProjectFactory.eINSTANCE.createProject();
        new ProjectManager(resourceSet).setProject(project);
        Facet facet = ProjectFactory.eINSTANCE.createFacet();
        facet.setNsUri("urn:facet");
        project.getFacets().add(facet);
        Model model = UMLFactory.eINSTANCE.createModel();
        resourceSet.createResource(URI.createURI("model.auml")).getContents().add(model);
        facet.getModels().add(model);
        EObject element = model.createOwnedClass("Compared", false);

        // Only the model is listed in the facet, yet its owned class follows the facet: accepted
        // while enabled is at its default, rejected once disabled. The same filter object is
        // reused, so it reads the flag on each call.
        Predicate<? super EObject> filter = ProjectComparisonFactory.compare(resourceSet, resourceSet).getObjectFilter();
        assertTrue(filter.apply(element));
        facet.setEnabled(false);
        assertFalse(filter.apply(element));
    }

    private static List<String> modelNames(ResourceSet resourceSet) {
        // Takes only root objects of every resource, so nested models are not counted.
        return resourceSet.getResources().stream().flatMap(resource -> resource.getContents().stream())
                .filter(Model.class::isInstance).map(object -> ((Model) object).getName())
                .collect(Collectors.toList());
    }
}
