package ui;

/**
 * Host of the backup files list: told which backup file the user picked.
 */
public interface BackupFileSelectionListener {
    void onBackupFileSelected(String file);
}
