/*
 * Adapter for the triggered-rules history list. It keeps the list returned by
 * getTriggeredRulesHistory at construction in items, which TriggeredRulesHistoryFragment also
 * edits directly when a new record arrives. Each row looks up its rule by the record's name, so a
 * description changed since the trigger shows its current text.
 */
package app.automation.ui;

import DorneRio.BaseClasses.Rule;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.data.TimedString;

import ixriNor.mainPackage.RulesManagerNew;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import rules.RuleListUtils;

public final class TriggeredRulesHistoryAdapter extends RecyclerView.Adapter {
    public final TriggeredRulesHistoryFragment fragment;
    public final ArrayList<TimedString> items;

    public TriggeredRulesHistoryAdapter(TriggeredRulesHistoryFragment fragment) {
        this.fragment = fragment;
        this.items = RuleListUtils.getTriggeredRulesHistory();
    }

    @Override
    public int getItemCount() {
        // A null history shows as an empty list.
        return items != null ? items.size() : 0;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RuleHistoryViewHolder _holder = (RuleHistoryViewHolder) holder;
        TimedString item = items.get(position);
        if (item != null) {
            Rule rule = RulesManagerNew.getRule(item.name);
            // A record whose rule no longer exists still appears, labelled with the rule-deleted
            // string.
            _holder.nameView.setText(rule != null ? rule.description : _holder.fragment.getString(R.string.rule_deleted));
            // The time is turned into milliseconds with toMillis(false) and formatted in the
            // default locale's date-and-time style.
            _holder.timestampView.setText(DateFormat
                    .getDateTimeInstance()
                    .format(new Date(item.time.toMillis(false))));
            // The record name stays on the holder, whose click listener is given the holder
            // itself.
            _holder.ruleId = item.name;
        } else {
            // A null entry in the list shows as an empty row.
            _holder.nameView.setText("");
            _holder.timestampView.setText("");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = this.fragment.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.view_triggered_rule_history_record, parent, false);
        return new RuleHistoryViewHolder(this.fragment, view);
    }

}
