package app.automation.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder for the "loading more rules" footer
 */
public final class ProgressViewHolder extends RecyclerView.ViewHolder {
    /**
     * MarketRulesAdapter creates this for footer view type 2.
     */
    public ProgressViewHolder(View itemView) {
        super(itemView);
    }
}
