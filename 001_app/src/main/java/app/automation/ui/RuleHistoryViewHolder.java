/*
 * Holds the name and timestamp views of one triggered-rule history row plus the id of the rule it
 * shows, which the adapter sets when binding; a click on the row goes to an ActionClickListener
 * built with this holder and the code 2.
 */
package app.automation.ui;

import DorneRio.mainPackage.R;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class RuleHistoryViewHolder extends RecyclerView.ViewHolder {

    public final TextView nameView;
    public final TextView timestampView;
    public String ruleId;

    public final TriggeredRulesHistoryFragment fragment;

    public RuleHistoryViewHolder(TriggeredRulesHistoryFragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
        this.nameView = itemView.findViewById(R.id.txtRuleTriggeredName);
        this.timestampView = itemView.findViewById(R.id.txtRuleTriggeredTimestamp);

        itemView.setOnClickListener(new ActionClickListener(this, 2));
    }
}
