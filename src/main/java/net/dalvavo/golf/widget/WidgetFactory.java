package net.dalvavo.golf.widget;

/**
 * Makes the widgets of the user interface that shows a store; a store without one shows nothing.
 */
public interface WidgetFactory {
}
