package app.ui;

/**
 * Editor that receives the weather condition groups' changes (WeatherDataEditorView). A group
 * view casts it back to that editor.
 */
public interface ConditionEditable {
}
