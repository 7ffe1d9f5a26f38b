package app.emf.bridge;

import java.util.Arrays;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.edit.command.AddCommand;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.resource.ResourceItemProvider;
import org.eclipse.emf.edit.provider.resource.ResourceItemProviderAdapterFactory;

/**
 * Does outside Eclipse what the EMF.Edit plug-in declares inside: registers the item providers of
 * resources in the global registry of adapter factories.
 */
public final class EditPluginInitializer {
	private static final String[] ITEM_PROVIDER_TYPES = { "org.eclipse.emf.edit.provider.IEditingDomainItemProvider",
			"org.eclipse.emf.edit.provider.IStructuredItemContentProvider",
			"org.eclipse.emf.edit.provider.ITreeItemContentProvider",
			"org.eclipse.emf.edit.provider.IItemLabelProvider", "org.eclipse.emf.edit.provider.IItemPropertySource" };

	private EditPluginInitializer() {
	}

	public static void initialize() {
		registerItemProviders("org.eclipse.emf.ecore.resource", ResourceProviders::new);
	}

	/** Item providers of resources that add objects as roots of the resource's contents. */
	static class ResourceProviders extends ResourceItemProviderAdapterFactory {
		@Override
		public Adapter createResourceAdapter() {
			return new ResourceItemProvider(this) {
				@Override
				public Command createCommand(Object object, EditingDomain domain, Class<? extends Command> commandClass,
						CommandParameter commandParameter) {
					if (commandClass == AddCommand.class) {
						return new AddCommand(domain, ((Resource) object).getContents(), commandParameter.getCollection(),
								commandParameter.getIndex());
					}
					return super.createCommand(object, domain, commandClass, commandParameter);
				}
			};
		}
	}

	/** Registers the factory as the item providers of the package. */
	static void registerItemProviders(String nsUri, ComposedAdapterFactory.Descriptor descriptor) {
		ComposedAdapterFactory.Descriptor.Registry.Impl registry = (ComposedAdapterFactory.Descriptor.Registry.Impl) ComposedAdapterFactory.Descriptor.Registry.INSTANCE;
		for (String type : ITEM_PROVIDER_TYPES) {
			registry.putIfAbsent(Arrays.asList(nsUri, type), descriptor);
		}
	}
}
