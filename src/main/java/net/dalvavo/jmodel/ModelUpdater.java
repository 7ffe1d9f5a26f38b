package net.dalvavo.jmodel;

/**
 * A store that loads resources into its models, applies profiles and upgrades the model version.
 */
public interface ModelUpdater {
}
