/*
 * Plain stand-in for the tool's project item-provider module, whose code is not part of this library: the editing
 * domain's initializer calls it, and it registers nothing.
 */
package net.dalvavo.project.provider;

public final class ProjectProviderInitializer {
    private ProjectProviderInitializer() {
    }

    public static void register() {
    }
}
