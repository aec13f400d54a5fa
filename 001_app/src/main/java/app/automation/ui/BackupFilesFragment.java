/*
 * Holds a backup folder path and file names, shows the names through BackupFilesAdapter in a
 * vertical list, and saves folder, names and scroll state to the instance bundle so they survive
 * recreation. onCreate restores folder and names before onCreateView builds the adapter that reads
 * them, and the scroll position is restored only after the adapter is set.
 */
package app.automation.ui;

import DorneRio.mainPackage.R;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ui.BackupFileSelectionListener;

/**
 * Lists backup file names found in backupFolder. The host activity must implement
 * BackupFileSelectionListener.
 */
public class BackupFilesFragment extends Fragment {
    /**
     * Folder each tapped name is resolved against; restored from "backup_folder" in onCreate,
     * otherwise whatever was assigned to this public field.
     */
    public String backupFolder;
    /**
     * Names shown in the list, in order; the adapter's item count is its size.
     */
    public ArrayList<String> fileNames;
    public RecyclerView filesList;


    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time rather than later, when a file tap casts the context to the
        // listener type.
        if (!(context instanceof BackupFileSelectionListener)) {
            throw new ClassCastException("Attached context must implement OnBackupFileSelectedCallback");
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // With no saved state both fields keep the values they already had.
        if (bundle != null) {
            this.backupFolder = bundle.getString("backup_folder");
            this.fileNames = bundle.getStringArrayList("files_list");
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.frag_backup_files_list, viewGroup, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.lstBackupFiles);
        this.filesList = recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.filesList.setAdapter(new BackupFilesAdapter(this));
        if (bundle != null) {
            Parcelable listState = bundle.getParcelable("list_state");
            if (listState != null) {
                this.filesList.getLayoutManager().onRestoreInstanceState(listState);
            }
        }
        return view;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("backup_folder", this.backupFolder);
        bundle.putStringArrayList("files_list", this.fileNames);
        RecyclerView recyclerView = this.filesList;
        // Scroll state is saved only once the view exists; before onCreateView, filesList is null.
        if (recyclerView != null) {
            bundle.putParcelable("list_state", recyclerView.getLayoutManager().onSaveInstanceState());
        }
    }
}
