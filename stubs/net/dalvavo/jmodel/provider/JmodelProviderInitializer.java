/*
 * Plain stand-in for the tool's jmodel item-provider module, whose code is not part of this library: the editing
 * domain's initializer calls it, and it registers nothing.
 */
package net.dalvavo.jmodel.provider;

public final class JmodelProviderInitializer {
    private JmodelProviderInitializer() {
    }

    public static void register() {
    }
}
