/*
 * Transactional editing domain that sets up the EMF, UML, notation and mindmap registries once,
 * when the class is loaded, and then builds domains whose command stacks ignore selected rollback
 * errors. Domains are normally created through FACTORY, which composes the adapter factory and
 * maps each domain to its resource set. Constructors without a resource set configure a new one
 * with a URI converter, the domain's adapter factory and a custom read-write validator.
 * createCommand routes delete and object commands to local implementations, and isReadOnly lets
 * the owning project override the inherited read-only answer.
 */
package app.emf.bridge;

import net.dalvavo.dd.dc.provider.DdDcProviderInitializer;
import net.dalvavo.dd.dg.provider.DdDgProviderInitializer;
import net.dalvavo.emf.edit.EditExtensionInitializer;
import net.dalvavo.emf.edit.EmfEditInitializer;
import net.dalvavo.emf.edit.provider.swing.SwingAdapterFactoryInitializer;
import net.dalvavo.jmodel.JmodelPackage;
import net.dalvavo.jmodel.provider.JmodelProviderInitializer;
import net.dalvavo.model.extension.provider.ModelExtensionProviderInitializer;
import net.dalvavo.notation.NotationInitializer;
import net.dalvavo.notation.mindmap.MindmapInitializer;
import net.dalvavo.notation.mindmap.provider.MindmapProviderInitializer;
import net.dalvavo.notation.provider.NotationProviderInitializer;
import net.dalvavo.project.ProjectContext;
import net.dalvavo.project.provider.ProjectProviderInitializer;
import net.dalvavo.uml2.uml.provider.UmlProviderInitializer;
import net.dalvavo.uml2.umlx.UmlxInitializer;
import net.dalvavo.uml2.umlx.provider.UmlxProviderInitializer;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.plugin.EcorePlugin;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.URIConverter;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.command.DeleteCommand;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;
import org.eclipse.emf.transaction.RollbackException;
import org.eclipse.emf.transaction.TransactionalCommandStack;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.impl.TransactionValidator;
import org.eclipse.emf.transaction.impl.TransactionalCommandStackImpl;
import org.eclipse.emf.transaction.impl.TransactionalEditingDomainImpl;
import org.eclipse.uml2.uml.UMLPackage;
import org.eclipse.uml2.uml.UMLPlugin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelEditingDomain extends ProjectEditingDomainBase {
    public static final String PROJECT_NAMESPACE = "net.dalvavo.emf.project";
    public static final TransactionalEditingDomain.Factory FACTORY = new Factory();
    private static final Logger LOG = LoggerFactory.getLogger(ModelEditingDomain.class);

    static {
        // The steps run in this order, so content handling and Ecore registration are in place
        // before the edit, UML and mindmap providers register. Any failure is logged and rethrown,
        // which makes class initialization fail.
        try {
            ContentTypeDescriber.registerContentHandler();
            initEcorePlugins();
            initEditPlugins();
            initUmlPlugins();
            initJmodelPackage();
            initMindmapPlugins();
            initTransactionPlugin();
            initDiagnosticPlugin();
        } catch (Exception e) {
            LOG.error("Initialization failed", e);
            throw e;
        }

        // Reached only when every initialization step above succeeded.
        ExtensionRegistries.ADAPTER_FACTORY_INITIALIZERS.add(new SwingAdapterFactoryInitializer());
    }

    /**
     * Uses an ErrorHandlingCommandStack, so rollback errors accepted by RollbackErrors are dropped
     * instead of reported.
     */
    public ModelEditingDomain(AdapterFactory adapterFactory) {
        this(adapterFactory, new ErrorHandlingCommandStack());
    }

    /**
     * Delegates to the constructor that takes a resource set, which skips the resource-set
     * configuration and validator setup done in the constructor below.
     */
    public ModelEditingDomain(AdapterFactory adapterFactory, ResourceSet resourceSet) {
        this(adapterFactory, new ErrorHandlingCommandStack(), resourceSet);
    }

    /**
     * The superclass creates the resource set from the builder; it is configured by
     * ResourceSetConfigurator first, then given the URI converter and adapter factory, and every
     * read-write transaction gets its validator from ReadWriteValidators.
     */
    public ModelEditingDomain(AdapterFactory adapterFactory, TransactionalCommandStack commandStack) {
        super(adapterFactory, commandStack, new ResourceSetConfigurator.ResourceSetConfiguratorBuilder());
        ResourceSetConfigurator.configure(resourceSet, this);
        configureResourceSet(resourceSet);
        setValidatorFactory(new TransactionalEditingDomainImpl.ValidatorFactoryImpl() {
            @Override
            public TransactionValidator createReadWriteValidator() {
                return new ReadWriteValidators.ValidatorFactoryBuilder();
            }
        });
    }

    public ModelEditingDomain(AdapterFactory adapterFactory, TransactionalCommandStack commandStack,
            ResourceSet resourceSet) {
        super(adapterFactory, commandStack, resourceSet);
    }

    @Override
    public Command createCommand(Class<? extends Command> commandClass,
            CommandParameter commandParameter) {
        // Classes are compared by identity, so subclasses of DeleteCommand or ObjectCommand fall
        // through to the superclass.
        if (commandClass == DeleteCommand.class) {
            return new DeleteCommandImpl(this, commandParameter.getCollection());
        }
        if (commandClass == ObjectCommand.class) {
            return new ObjectCommand(this, commandParameter.getCollection());
        }
        return super.createCommand(commandClass, commandParameter);
    }

    protected void configureResourceSet(ResourceSet resourceSet) {
        resourceSet.setURIConverter(createUriConverter(resourceSet));
        resourceSet.getAdapterFactories().add(getAdapterFactory());
    }

    protected URIConverter createUriConverter(ResourceSet resourceSet) {
        return new PlatformUriConverter();
    }

    @Override
    public boolean isReadOnly(Resource resource) {
        if (super.isReadOnly(resource)) {
            ProjectContext project = ProjectContext.forResource(resource);
            if (project == null || project.isReadOnly(resource)) {
                return true;
            }
            LOG.debug("Read-only resource pretend to be writable. [{}]", resource);
            resourceToReadOnlyMap.put(resource, Boolean.FALSE);
        }
        return false;
    }

    /**
     * Command stack whose only change is in error handling: rollback exceptions that
     * RollbackErrors.check accepts are swallowed, and all other exceptions go to the inherited
     * handler.
     */
    public static class ErrorHandlingCommandStack extends TransactionalCommandStackImpl {
        @Override
        protected void handleError(Exception exception) {
            if (!isRollbackError(exception)) {
                super.handleError(exception);
            }
        }

        private boolean isRollbackError(Exception e) {
            if (e instanceof RollbackException) {
                return RollbackErrors.check((RollbackException) e);
            }
            return false;
        }
    }

    /**
     * Factory used for FACTORY; both methods are synchronized and register each new domain with
     * its resource set through mapResourceSet before returning it.
     */
    public static class Factory extends TransactionalEditingDomainImpl.FactoryImpl {
        @Override
        public synchronized TransactionalEditingDomain createEditingDomain() {
            ModelEditingDomain domain = new ModelEditingDomain(
                    createAdapterFactory());
            mapResourceSet(domain);
            return domain;
        }

        @Override
        public synchronized TransactionalEditingDomain createEditingDomain(ResourceSet rSet) {
            ModelEditingDomain domain = new ModelEditingDomain(
                    createAdapterFactory(), rSet);
            mapResourceSet(domain);
            return domain;
        }

        /**
         * Uses every adapter factory in the global descriptor registry, with the reflective item
         * provider factory added last as a fallback for classes none of them covers.
         */
        protected ComposedAdapterFactory createAdapterFactory() {
            ComposedAdapterFactory adapterFactory = new ComposedAdapterFactory(
                    ComposedAdapterFactory.Descriptor.Registry.INSTANCE);
            adapterFactory.addAdapterFactory(new ReflectiveItemProviderAdapterFactory());
            return adapterFactory;
        }
    }

    static void initEcorePlugins() {
        // Reads EMF plugin extension data through this class's class loader before the local Ecore
        // initializer runs.
        EcorePlugin.ExtensionProcessor.process(Factory.class.getClassLoader());
        EcorePluginInitializer.initialize();
    }

    static void initEditPlugins() {
        EmfEditInitializer.register();
        EditPluginInitializer.initialize();
        EditExtensionInitializer.register();
        ModelExtensionProviderInitializer.register();
        ProjectProviderInitializer.register();
    }

    static void initUmlPlugins() {
        // Touching eClass forces the UML package to initialize and register before the UML,
        // notation and diagram providers below are registered.
        UMLPackage.eINSTANCE.eClass();

        UmlRegistry.register();
        UmlxInitializer.register();
        UmlProviderInitializer.register();
        UmlxProviderInitializer.register();
        JmodelProviderInitializer.register();
        DdDcProviderInitializer.register();
        DdDgProviderInitializer.register();
        UmlProviderRegistry.register();
        NotationInitializer.register();
        NotationProviderInitializer.register();

        // UML extension processing runs last, after all packages and providers above are
        // registered.
        UMLPlugin.ExtensionProcessor.process(Factory.class.getClassLoader());

    }

    static void initJmodelPackage() {
        // Forces the Jmodel package to initialize and register itself.
        JmodelPackage.eINSTANCE.eClass();
    }

    static void initMindmapPlugins() {
        MindmapProviderInitializer.register();
        MindmapInitializer.register();
    }

    static void initTransactionPlugin() {
        // Installs the tracing bridge only if no EMF Transaction plugin instance exists yet.
        TransactionDebugPlugin.install();
    }

    static void initDiagnosticPlugin() {
        DiagnosticPluginInitializer.install();
    }
}
