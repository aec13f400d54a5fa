package app.core;

/**
 * The kind of item a plugin provides.
 */
public enum PluginType {
    Action,
    Trigger
}
