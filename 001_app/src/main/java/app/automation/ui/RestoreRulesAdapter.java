/*
 * RecyclerView adapter that lists the rules parsed from a backup as checkboxes. It reads the rule
 * list and the per-row checked flags through the fragment held by the RestoreRulesTask it is
 * given, so it always sees the fragment's current fields. Each row shows the rule description, its
 * checked flag from checkedRules, and a text colour chosen by whether the rule is enabled.
 */
package app.automation.ui;

import DorneRio.BaseClasses.Rule;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class RestoreRulesAdapter extends RecyclerView.Adapter {

    public final RestoreRulesTask running;

    public RestoreRulesAdapter(RestoreRulesTask running) {
        this.running = running;
    }

    @Override
    public int getItemCount() {
        ArrayList<Rule> rules = this.running.fragment.rules;
        // A null rule list, as the task leaves it after a failed read, shows as an empty list.
        return rules != null ? rules.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = this.running.fragment.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.view_restore_rule_list_item, parent, false);
        return new RuleViewHolder(this.running.fragment, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RuleViewHolder ruleHolder = (RuleViewHolder) holder;
        Rule rule = this.running.fragment.rules.get(position);
        AppCompatCheckBox checkBox = ruleHolder.checkBox;
        checkBox.setText(rule.description);
        RestoreRulesFragment fragment = ruleHolder.fragment;
        // checkedRules is indexed by adapter position, so it must hold one flag for every rule in
        // the list.
        checkBox.setChecked(fragment.checkedRules[ruleHolder.getAdapterPosition()]);
        if (rule.enabled) {
            // Enabled rules use the fragment's brandColor; disabled ones use highlightColor.
            checkBox.setTextColor(fragment.brandColor);
        } else {
            checkBox.setTextColor(fragment.highlightColor);
        }
    }

}
