/*
 * Plain stand-in for the tool's Swing adapter-factory module, whose code is not part of this library: the editing
 * domain's initializer calls it, and it registers nothing.
 */
package net.dalvavo.emf.edit.provider.swing;

public class SwingAdapterFactoryInitializer {
}
