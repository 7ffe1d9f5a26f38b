/*
 * Plain stand-in for the tool's model-extension item-provider module, whose code is not part of this library: the editing
 * domain's initializer calls it, and it registers nothing.
 */
package net.dalvavo.model.extension.provider;

public final class ModelExtensionProviderInitializer {
    private ModelExtensionProviderInitializer() {
    }

    public static void register() {
    }
}
