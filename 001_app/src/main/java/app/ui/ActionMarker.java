package app.ui;

/**
 * Declares no members; it only tags the types that implement it.
 */
public interface ActionMarker {
}
