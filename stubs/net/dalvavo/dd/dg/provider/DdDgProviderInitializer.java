/*
 * Plain stand-in for the tool's diagram-graphics (dd.dg) item-provider module, whose code is not part of this library: the editing
 * domain's initializer calls it, and it registers nothing.
 */
package net.dalvavo.dd.dg.provider;

public final class DdDgProviderInitializer {
    private DdDgProviderInitializer() {
    }

    public static void register() {
    }
}
