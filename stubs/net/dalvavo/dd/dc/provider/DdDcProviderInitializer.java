/*
 * Plain stand-in for the tool's diagram-definition (dd.dc) item-provider module, whose code is not part of this library: the editing
 * domain's initializer calls it, and it registers nothing.
 */
package net.dalvavo.dd.dc.provider;

public final class DdDcProviderInitializer {
    private DdDcProviderInitializer() {
    }

    public static void register() {
    }
}
