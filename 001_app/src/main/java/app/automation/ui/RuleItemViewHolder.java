package app.automation.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder of a single market rule row, used for view type 1.
 */
public final class RuleItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * @param itemView View showing a single market rule
     */
    public RuleItemViewHolder(View itemView) {
        super(itemView);
    }
}
