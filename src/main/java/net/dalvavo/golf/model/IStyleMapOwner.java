package net.dalvavo.golf.model;

/**
 * An element with style properties of its own.
 */
public interface IStyleMapOwner {
	boolean hasStyle(String key);
}
