package net.dalvavo.jmodel;

/**
 * Handed to a store when its model version is refreshed.
 */
public class ModelHelper {
}
