/*
 * Wraps a composite item row view so the items adapter can recycle it.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class CompositeItemViewHolder extends RecyclerView.ViewHolder {
    public CompositeItemViewHolder(View itemView) {
        super(itemView);
    }
}
