package app.automation.ui;

/**
 * Marks the activity that hosts the CallbackFragment pages (the main activity with its drawer).
 * CallbackFragment refuses to attach to any other host.
 */
public interface ActivityCallbacks {
}
