package ui;

/**
 * Marks the activity that hosts the restore-rules pages; RestoreRulesFragment refuses to attach
 * to any other host.
 */
public interface RestoreActivityCallbacks {
}
