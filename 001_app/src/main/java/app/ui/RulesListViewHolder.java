/*
 * Wraps a rule list row view so the rules adapter can recycle it.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class RulesListViewHolder extends RecyclerView.ViewHolder {

    public RulesListViewHolder(View pItemView) {
        super(pItemView);
    }
    
}
