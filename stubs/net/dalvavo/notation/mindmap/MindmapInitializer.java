/*
 * Plain stand-in for the tool's mind-map notation module, whose code is not part of this library: the editing
 * domain's initializer calls it, and it registers nothing.
 */
package net.dalvavo.notation.mindmap;

public final class MindmapInitializer {
    private MindmapInitializer() {
    }

    public static void register() {
    }
}
