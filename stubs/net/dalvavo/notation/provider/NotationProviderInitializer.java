/*
 * Plain stand-in for the tool's notation item-provider module, whose code is not part of this library: the editing
 * domain's initializer calls it, and it registers nothing.
 */
package net.dalvavo.notation.provider;

public final class NotationProviderInitializer {
    private NotationProviderInitializer() {
    }

    public static void register() {
    }
}
