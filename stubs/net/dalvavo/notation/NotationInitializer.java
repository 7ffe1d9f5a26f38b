/*
 * Plain stand-in for the tool's notation module, whose code is not part of this library: the editing
 * domain's initializer calls it, and it registers nothing.
 */
package net.dalvavo.notation;

public final class NotationInitializer {
    private NotationInitializer() {
    }

    public static void register() {
    }
}
