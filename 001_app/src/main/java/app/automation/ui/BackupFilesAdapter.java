/*
 * Shows each name in the fragment's fileNames list as a single-line text row and gives every bound
 * row a click listener tied to its holder. The list is read from the fragment on each call, so its
 * size and contents must stay in step with what the adapter last reported.
 */
package app.automation.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class BackupFilesAdapter extends RecyclerView.Adapter {
    public final BackupFilesFragment backupFragment;
    public BackupFilesAdapter(BackupFilesFragment fragment) {
        this.backupFragment = fragment;
    }

    @Override
    public final int getItemCount() {
        return backupFragment.fileNames.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView textItem = (TextView) holder.itemView;
        textItem.setText((CharSequence) backupFragment.fileNames.get(position));
        // A new listener is made on each bind, replacing the one from the row's previous binding.
        textItem.setOnClickListener(new BackupFileClickListener(this, holder));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(backupFragment.getContext());
        View view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        TextView textItem = (TextView) view;
        return new EmptyViewHolder(textItem);
    }
}
