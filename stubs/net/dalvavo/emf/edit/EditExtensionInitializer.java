/*
 * Plain stand-in for the tool's emf.edit extension module, whose code is not part of this library: the editing
 * domain's initializer calls it, and it registers nothing.
 */
package net.dalvavo.emf.edit;

public final class EditExtensionInitializer {
    private EditExtensionInitializer() {
    }

    public static void register() {
    }
}
