package app.automation.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder for the "no more rules" footer
 */
public final class NoMoreRulesViewHolder extends RecyclerView.ViewHolder {
    /**
     * MarketRulesAdapter creates this for footer view type 3.
     */
    public NoMoreRulesViewHolder(View itemView) {
        super(itemView);
    }
}
