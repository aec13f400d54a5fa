/*
 * Empty marker type; ExtraNameWatcher casts a row's host to LaunchIntentEditorView.
 */
package app.ui;

public interface IntentEditorHost {
}
