/*
 * Plain stand-in for the tool's UML item-provider module, whose code is not part of this library: the editing
 * domain's initializer calls it, and it registers nothing.
 */
package net.dalvavo.uml2.uml.provider;

public final class UmlProviderInitializer {
    private UmlProviderInitializer() {
    }

    public static void register() {
    }
}
