/*
 * Transactional editing domain for the model that prepares the whole EMF runtime once, in its
 * static initializer, before any domain exists. It registers Ecore, EMF.Edit, UML, mind map and
 * transaction plugin helpers and the compare post-processors, mergers, weight provider and
 * distance functions. Domains built without a caller-supplied resource set configure their own set
 * with a custom URI converter, the domain's adapter factory, a stereotype adapter and a fixed
 * URI-to-resource map. Delete and destroy requests are turned into the domain's own commands, and
 * resources that the base marks read-only are reported writable when they contain or are contained
 * in a project. FactoryImpl builds domains with a composed adapter factory and maps each domain to
 * its resource set.
 */
package net.dalvavo.emf.domain;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import net.dalvavo.emf.common.transaction.ExtendedTransactionalEditingDomainImpl;
import net.dalvavo.emf.common.transaction.Transactions;
import net.dalvavo.emf.compare.CompareBuilder;
import net.dalvavo.emf.compare.diagram.merge.CompareDiagramMerger;
import net.dalvavo.emf.compare.match.DataTypeDistance;
import net.dalvavo.emf.compare.merge.DataTypeMerger;
import net.dalvavo.emf.compare.postprocessor.DataTypePostProcessor;
import net.dalvavo.emf.edit.EMFEditExtensionPluginHelper;
import net.dalvavo.emf.edit.EMFEditPluginHelper;
import net.dalvavo.emf.edit.command.DestroyCommand;
import net.dalvavo.emf.edit.command.FastDeleteCommand;
import net.dalvavo.emf.edit.provider.resource.MutableResourceItemProviderAdapterFactory;
import net.dalvavo.emf.edit.provider.swing.ComposedImageLoader;
import net.dalvavo.emf.resource.a;
import net.dalvavo.golf.util.RuntimeGlobal;
import net.dalvavo.golf.widget.swing.SwingIconRegistry;
import net.dalvavo.jmodel.compare.JUMLActivityDiagramPostProcessor;
import net.dalvavo.jmodel.compare.JUMLInteractionDiagramPostProcessor;
import net.dalvavo.jmodel.compare.JUMLStatechartDiagramPostProcessor;
import net.dalvavo.jmodel.compare.JmodelDalvavoUMLPostProcessor;
import net.dalvavo.jmodel.compare.JmodelDiagramPostProcessor;
import net.dalvavo.jmodel.compare.JmodelDistinguishingDistance;
import net.dalvavo.jmodel.compare.merge.ExtensionMerger;
import net.dalvavo.jmodel.compare.merge.JmodelReferenceChangeGroupingMerger;
import net.dalvavo.jmodel.compare.merge.JmodelResourceAttachmentChangeGroupingMerger;
import net.dalvavo.jmodel.provider.PresentationEditPluginHelper;
import net.dalvavo.model.extension.provider.ExtensionEditPluginHelper;
import net.dalvavo.notation.mindmap.compare.MMDistinguishingDistance;
import net.dalvavo.notation.mindmap.compare.MMNotationDiagramPostProcessor;
import net.dalvavo.notation.mindmap.provider.MindMapEditPluginHelper;
import net.dalvavo.notation.provider.StylePreferencesHelper;
import net.dalvavo.project.ProjectManagerAdapter;
import net.dalvavo.project.compare.ExtraInfoDistance;
import net.dalvavo.project.provider.ProjectEditPluginHelper;
import net.dalvavo.project.resource.impl.DalvavoURIConverterImpl;
import net.dalvavo.uml2.UMLPluginHelper;
import net.dalvavo.uml2.domain.UMLTransactionChangeRecorder;
import net.dalvavo.uml2.uml.compare.match.ProfileApplicationDistance;
import net.dalvavo.uml2.uml.compare.match.ProjectModelDistance;
import net.dalvavo.uml2.uml.compare.match.UMLContextualDistance;
import net.dalvavo.uml2.uml.compare.match.UMLDistinguishingDistance;
import net.dalvavo.uml2.uml.compare.match.UMLWeightProvider;
import net.dalvavo.uml2.uml.compare.merge.DalvavoOpaqueElementBodyChangeMerger;
import net.dalvavo.uml2.uml.compare.merge.DalvavoUMLMerger;
import net.dalvavo.uml2.uml.compare.merge.DalvavoUMLReferenceChangeMerger;
import net.dalvavo.uml2.uml.provider.UMLEditPluginHelper;
import net.dalvavo.uml2.uml.provider.UMLItemProviderAdapterFactory;
import net.dalvavo.uml2.uml.provider.UMLStereotypeApplicationAdapter;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.compare.uml2.internal.postprocessor.OpaqueElementBodyChangePostProcessor;
import org.eclipse.emf.compare.uml2.internal.postprocessor.StereotypedElementChangePostProcessor;
import org.eclipse.emf.ecore.plugin.EcorePlugin;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.URIConverter;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.command.DeleteCommand;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;
import org.eclipse.emf.transaction.RollbackException;
import org.eclipse.emf.transaction.TransactionalCommandStack;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.impl.TransactionChangeRecorder;
import org.eclipse.emf.transaction.impl.TransactionalCommandStackImpl;
import org.eclipse.emf.transaction.impl.TransactionalEditingDomainImpl;
import org.eclipse.uml2.uml.UMLPlugin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import proguard.annotation.Keep;

import unnamed.b;

public class DalvavoTransactionalEditingDomain extends ExtendedTransactionalEditingDomainImpl {

    public static final String PROJECT_PACKAGE = "net.dalvavo.emf.project";

    /**
     * Shared factory that creates domains of this class with the adapter factory from
     * FactoryImpl.createAdapterFactory.
     */
    @Keep
    public static final TransactionalEditingDomain.Factory FACTORY = new FactoryImpl();

    private static final Logger LOGGER = LoggerFactory.getLogger(DalvavoTransactionalEditingDomain.class);

    static {
        try {
            b.a();

            // Ecore extension processing runs before the EMF.Edit and UML helpers, and compare
            // registration comes last, after every model plugin is set up.
            initializeEcore();
            initializeEMFEdit();
            initializeUML();
            initializeMindMap();
            initializeTransaction();
            initializeCompare();
        } catch (Exception e) {
            LOGGER.error("Initialization failed", e);
            throw e;
        }
        // The icon loader is added only when every initialization step succeeded, because a
        // failure rethrows before this line.
        SwingIconRegistry.INSTANCE.addLoader(new ComposedImageLoader());
    }

    public DalvavoTransactionalEditingDomain(AdapterFactory adapterFactory) {
        // Goes through the constructor below, which also configures the resource set created by
        // the base class.
        this(adapterFactory, new DalvavoTransactionalCommandStackImpl());
    }

    public DalvavoTransactionalEditingDomain(AdapterFactory adapterFactory, ResourceSet resourceSet) {
        // Goes through the four-argument constructor, which does not call initalizeResourceSet, so
        // a supplied set keeps its own URI converter, adapter factories and URI map.
        this(adapterFactory, new DalvavoTransactionalCommandStackImpl(), resourceSet);
    }

    public DalvavoTransactionalEditingDomain(AdapterFactory adapterFactory, TransactionalCommandStack stack) {
        super(adapterFactory, stack);
        // Only this path configures the resource set; it runs after super so that getResourceSet
        // and getAdapterFactory are available.
        initalizeResourceSet(getResourceSet());
    }

    public DalvavoTransactionalEditingDomain(AdapterFactory adapterFactory, TransactionalCommandStack stack,
            ResourceSet resourceSet) {
        super(adapterFactory, stack, resourceSet);
    }

    @Override
    public Command createCommand(Class<? extends Command> commandClass, CommandParameter commandParameter) {
        // Classes are compared by identity, so a subclass of DeleteCommand is not redirected here.
        // Only the parameter's collection reaches the replacement commands; owner and feature are
        // not passed on.
        if (commandClass == DeleteCommand.class) {
            return new FastDeleteCommand(this, commandParameter.getCollection());
        } else if (commandClass == DestroyCommand.class) {
            return new DestroyCommand(this, commandParameter.getCollection());
        }

        // Any other command class takes the base editing domain's path.
        return super.createCommand(commandClass, commandParameter);
    }

    protected void initalizeResourceSet(ResourceSet resourceSet) {
        resourceSet.setURIConverter(createURIConverter(resourceSet));
        // Registering the domain's adapter factory on the set lets code that holds only the
        // resource set adapt its objects.
        resourceSet.getAdapterFactories().add(getAdapterFactory());
        resourceSet.eAdapters().add(new UMLStereotypeApplicationAdapter());

        // add system uri to mapping
        Map<URI, Resource> mappings = new HashMap<>();
        // ResourceSetImpl.getResource checks this map before loading anything, so the system style
        // URI always resolves to the already built global resource. A new map is installed,
        // replacing any existing one. The cast requires the set to be a ResourceSetImpl, otherwise
        // a ClassCastException is thrown.
        mappings.put(StylePreferencesHelper.SYSTEM_RESOURCE_URI, RuntimeGlobal.systemPropertyStyleResource);
        ((ResourceSetImpl) resourceSet).setURIResourceMap(mappings);
    }

    protected URIConverter createURIConverter(ResourceSet resourceSet) {
        DalvavoURIConverterImpl uriConverter = new DalvavoURIConverterImpl();
        a.a(uriConverter);
        return uriConverter;
    }

    @Override
    protected TransactionChangeRecorder createChangeRecorder(ResourceSet resourceSet) {
        // The base domain gets its change recorder through this factory method, so every
        // transaction in this domain records changes with the UML-specific recorder.
        return new UMLTransactionChangeRecorder(this, resourceSet);
    }

    @Override
    public boolean isReadOnly(Resource resource) {
        // Only resources the base reports as read-only are reconsidered; a writable answer from
        // the base is returned unchanged.
        if (super.isReadOnly(resource)) {
            ProjectManagerAdapter<?> adapter = ProjectManagerAdapter.getProjectManagerAdapter(resource);
            // Example: a resource that the base marks read-only but whose ProjectManagerAdapter
            // finds a containing project is treated as writable. A resource with no adapter, or
            // with an adapter that finds neither project, stays read-only.
            if (adapter != null && (adapter.getContainingProject(resource) != null
                    || adapter.getContainedProject(resource) != null)) {
               // In EMF's editing domain, a true answer from the base requires
               // resourceToReadOnlyMap to exist. Storing FALSE makes later base lookups for this
               // resource answer writable straight from the map.
               resourceToReadOnlyMap.put(resource, Boolean.FALSE);
                LOGGER.debug("Read-only resource pretend to be writable. [{}]", resource);
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Command stack that drops one kind of error instead of passing it to the standard error
     * handling.
     */
    public static class DalvavoTransactionalCommandStackImpl extends TransactionalCommandStackImpl {

        @Override
        protected void handleError(Exception e) {
            // A RollbackException that Transactions.isConstraintViolation reports as a constraint
            // violation is dropped without logging; every other exception goes to the base
            // handler.
            if (isIgnorableError(e)) {
                // supress
            } else {
                super.handleError(e);
            }
        }

        private boolean isIgnorableError(Exception e) {
            if (e instanceof RollbackException) {
                return Transactions.isConstraintViolation((RollbackException) e);
            }
            return false;
        }
    }

    public static class FactoryImpl extends TransactionalEditingDomainImpl.FactoryImpl {

        @Override
        public synchronized TransactionalEditingDomain createEditingDomain() {
            // mapResourceSet ties the new domain to its resource set, so the domain can later be
            // found from that set.
            DalvavoTransactionalEditingDomain editingDomain = new DalvavoTransactionalEditingDomain(createAdapterFactory());
            mapResourceSet(editingDomain);
            return editingDomain;
        }

        @Override
        public synchronized TransactionalEditingDomain createEditingDomain(ResourceSet resourceSet) {
            DalvavoTransactionalEditingDomain editingDomain = new DalvavoTransactionalEditingDomain(createAdapterFactory(),
                    resourceSet);
            mapResourceSet(editingDomain);
            return editingDomain;
        }

        protected ComposedAdapterFactory createAdapterFactory() {
            // The composed factory tries the explicitly added factories in insertion order before
            // it consults the global descriptor registry. Resource item providers therefore win
            // over UML ones, and the reflective factory comes last of the three.
            ComposedAdapterFactory adapterFactory = new ComposedAdapterFactory(
                    ComposedAdapterFactory.Descriptor.Registry.INSTANCE);
            adapterFactory.addAdapterFactory(new MutableResourceItemProviderAdapterFactory());
            adapterFactory.addAdapterFactory(new UMLItemProviderAdapterFactory());
            adapterFactory.addAdapterFactory(new ReflectiveItemProviderAdapterFactory());
            return adapterFactory;
        }
    }

    static void initializeEcore() {
        // Processes the Ecore extension registrations reachable through this class loader, as EMF
        // requires when it runs without an OSGi runtime.
        EcorePlugin.ExtensionProcessor.process(FactoryImpl.class.getClassLoader());
    }

    static void initializeEMFEdit() {
        EMFEditPluginHelper.init();
        EMFEditExtensionPluginHelper.init();
        ExtensionEditPluginHelper.init();
        ProjectEditPluginHelper.init();
    }

    static void initializeUML() {
        UMLPluginHelper.init();
        UMLEditPluginHelper.init();
        PresentationEditPluginHelper.init();
        // UML extension registrations are processed after the UML helpers have been initialized.
        UMLPlugin.ExtensionProcessor.process(FactoryImpl.class.getClassLoader());
    }

    static void initializeMindMap() {
        MindMapEditPluginHelper.init();
    }

    static void initializeTransaction() {
        EMFTransactionPluginHelper.init();
    }

    static void initializeCompare() {
        // customize for data types
        CompareBuilder.registerPostProcessor(new DataTypePostProcessor(), Pattern.compile(".*"), null, 0);
        // The data type merger is registered with 1000, far above the 20 and 25 used for the other
        // mergers.
        CompareBuilder.registerMerger(new DataTypeMerger(), 1000);
        CompareBuilder.registerDistanceFunction(new DataTypeDistance(), 0);

        // customize for UML
        CompareBuilder.registerPostProcessor(new JmodelDalvavoUMLPostProcessor(),
                Pattern.compile("http://www.eclipse.org/uml2/\\d.0.0/UML"), null, 20);
        CompareBuilder.registerPostProcessor(new OpaqueElementBodyChangePostProcessor(),
                Pattern.compile("http://www.eclipse.org/uml2/\\d.0.0/UML"), null, 25);
        CompareBuilder.registerPostProcessor(new StereotypedElementChangePostProcessor(),
                Pattern.compile("http://www.eclipse.org/uml2/\\d.0.0/UML"), null, 25);
        // The UML-related mergers are registered with 20 or 25, and the grouping mergers share 25
        // with the reference and opaque-body mergers.
        CompareBuilder.registerMerger(new DalvavoUMLMerger(), 20);
        CompareBuilder.registerMerger(new DalvavoUMLReferenceChangeMerger(), 25);
        CompareBuilder.registerMerger(new DalvavoOpaqueElementBodyChangeMerger(), 25);
        CompareBuilder.registerMerger(new JmodelResourceAttachmentChangeGroupingMerger(), 25);
        CompareBuilder.registerMerger(new JmodelReferenceChangeGroupingMerger(), 25);

        // customize for CompareDiagram and Extension
        CompareBuilder.registerMerger(new CompareDiagramMerger(), 20);
        CompareBuilder.registerMerger(new ExtensionMerger(), 20);

        // customize for Diagram
        CompareBuilder.registerPostProcessor(new JmodelDiagramPostProcessor(),
                Pattern.compile("http://dalvavo.net/jomt/\\d.0.0/jmodel"), null, 100);
        CompareBuilder.registerPostProcessor(new JUMLStatechartDiagramPostProcessor(),
                Pattern.compile("http://dalvavo.net/jomt/\\d.0.0/jmodel"), null, 100);
        CompareBuilder.registerPostProcessor(new JUMLActivityDiagramPostProcessor(),
                Pattern.compile("http://dalvavo.net/jomt/\\d.0.0/jmodel"), null, 100);
        CompareBuilder.registerPostProcessor(new JUMLInteractionDiagramPostProcessor(),
                Pattern.compile("http://dalvavo.net/jomt/\\d.0.0/jmodel"), null, 100);
        CompareBuilder.registerPostProcessor(new MMNotationDiagramPostProcessor(),
                Pattern.compile("http://dalvavo.net/notation/\\d.0.0/MindMap"), null, 100);

        // customize for calculation of distance
        CompareBuilder.registerWeightProvider(new UMLWeightProvider(), 101,
                Pattern.compile("http://www.eclipse.org/uml2/\\d.0.0/UML"));
        // These seven distance functions, like DataTypeDistance above, are all registered with 0.
        CompareBuilder.registerDistanceFunction(new ExtraInfoDistance(), 0);
        CompareBuilder.registerDistanceFunction(new ProfileApplicationDistance(), 0);
        CompareBuilder.registerDistanceFunction(new UMLDistinguishingDistance(), 0);
        CompareBuilder.registerDistanceFunction(new UMLContextualDistance(), 0);
        CompareBuilder.registerDistanceFunction(new JmodelDistinguishingDistance(), 0);
        CompareBuilder.registerDistanceFunction(new MMDistinguishingDistance(), 0);
        CompareBuilder.registerDistanceFunction(new ProjectModelDistance(), 0);
    }
}
