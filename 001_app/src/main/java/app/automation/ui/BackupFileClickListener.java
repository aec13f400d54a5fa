/*
 * Turns a tap on a backup file row into the absolute path of that file and hands it to the hosting
 * activity. The file name is read from the fragment's fileNames list at the holder's current
 * adapter position and resolved against backupFolder.
 */
package app.automation.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ixriNor.mainPackage.RestoreRulesFromBackupActivity;

import java.io.File;

import ui.BackupFileSelectionListener;

public final class BackupFileClickListener implements View.OnClickListener {
    public final BackupFilesAdapter adapter;
    public final RecyclerView.ViewHolder holder;

    public BackupFileClickListener(BackupFilesAdapter adapter, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        BackupFilesAdapter adapter = this.adapter;
        // A detached fragment has no context, so the tap is ignored.
        if (adapter.backupFragment.getContext() != null) {
            BackupFileSelectionListener callback = (BackupFileSelectionListener) adapter.backupFragment.getContext();
            String fileName = adapter.backupFragment.fileNames.get(holder.getAdapterPosition());
            File backupFile = new File(adapter.backupFragment.backupFolder, fileName);
            String path = backupFile.getAbsolutePath();
            ((RestoreRulesFromBackupActivity) callback).onBackupFileSelected(path);
        }
    }
}
