package app.automation.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder that only wraps its item view
 */
public final class EmptyViewHolder extends RecyclerView.ViewHolder {
    /**
     * The given view is kept as is, with no child lookups or listeners.
     */
    public EmptyViewHolder(View itemView) {
        super(itemView);
    }
}
