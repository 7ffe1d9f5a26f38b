/*
 * Plain stand-in for the tool's mind-map item-provider module, whose code is not part of this library: the editing
 * domain's initializer calls it, and it registers nothing.
 */
package net.dalvavo.notation.mindmap.provider;

public final class MindmapProviderInitializer {
    private MindmapProviderInitializer() {
    }

    public static void register() {
    }
}
