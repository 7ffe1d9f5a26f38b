/*
 * Plain stand-in for the tool's UML extension (umlx) module, whose code is not part of this library: the editing
 * domain's initializer calls it, and it registers nothing.
 */
package net.dalvavo.uml2.umlx;

public final class UmlxInitializer {
    private UmlxInitializer() {
    }

    public static void register() {
    }
}
