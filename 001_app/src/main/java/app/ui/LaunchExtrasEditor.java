package app.ui;

/**
 * Editor that owns launch-intent extra rows (LaunchIntentEditorView). A row's remove button casts
 * it back to that view.
 */
public interface LaunchExtrasEditor {
}
