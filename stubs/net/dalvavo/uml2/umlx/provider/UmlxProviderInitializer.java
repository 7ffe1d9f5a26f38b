/*
 * Plain stand-in for the tool's UML extension (umlx) item-provider module, whose code is not part of this library: the editing
 * domain's initializer calls it, and it registers nothing.
 */
package net.dalvavo.uml2.umlx.provider;

public final class UmlxProviderInitializer {
    private UmlxProviderInitializer() {
    }

    public static void register() {
    }
}
