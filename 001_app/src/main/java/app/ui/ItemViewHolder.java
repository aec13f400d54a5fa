package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An abstract base item holder.
 */
public abstract class ItemViewHolder extends RecyclerView.ViewHolder {

	/**
	 * C'stor.
	 */
	public ItemViewHolder(final View itemView) {
		// Subclasses pass their row view, which the holder keeps as itemView.
		super(itemView);
	}

}
