/*
 * Holds the three views of one rule history row. The fields stay null until
 * RuleHistoryAdapter.onCreateViewHolder assigns them.
 */
package app.listeners;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class RuleHistoryViewHolder extends RecyclerView.ViewHolder {
    public View colorIndicator;
    public TextView textView;
    public TextView timestampView;

    public RuleHistoryViewHolder(View itemView) {
        super(itemView);
    }
}
