/*
 * Feeds a rule's stored log records to a RecyclerView. The records are read from the database
 * once, in the constructor, for the activity's ruleId, and are capped by the rule history size
 * setting. Entries logged later appear only in a newly built adapter. Each row uses a
 * RuleHistoryViewHolder, whose views are looked up once in onCreateViewHolder and filled in
 * onBindViewHolder.
 */
package app.listeners;

import DorneRio.mainPackage.R;

import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.TimestampedMessage;
import app.database.DorneRioDbHelper;
import app.core.AppUtils;

import ixriNor.mainPackage.RuleHistoryActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class RuleHistoryAdapter extends RecyclerView.Adapter {
    public final ArrayList records;
    public final RuleHistoryActivity activity;

    public RuleHistoryAdapter(RuleHistoryActivity activity) {
        this.activity = activity;
        // The size setting defaults to 200 when unset and is read as an Integer.
        this.records = DorneRioDbHelper.getRuleLogs(activity,
                activity.ruleId,
                ((Integer) AppUtils.getPref(activity, "SettingsCollection",
                        activity.getString(R.string.setting_rule_history_size),
                        200)));
    }

    @Override
    public int getItemCount() {
        // A null result from the database is shown as an empty list.
        if (records != null) {
            return records.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RuleHistoryViewHolder viewHolder = (RuleHistoryViewHolder) holder;
        TimestampedMessage record = (TimestampedMessage) records.get(position);
        viewHolder.textView.setText(record.text);
        // Only records with the repeatable flag get clickable web links.
        if (record.repeatable) {
            // Make web links in the log text clickable
            Linkify.addLinks(viewHolder.textView, Linkify.WEB_URLS);
            viewHolder.textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Formatted with the default date and time styles, in the device's default locale and time
        // zone.
        String timestamp = DateFormat.getDateTimeInstance().format(new Date(record.time.toMillis(false)));
        viewHolder.timestampView.setText(timestamp);
        // The record's index field supplies the color of the side indicator.
        viewHolder.colorIndicator.setBackgroundColor(record.index);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity)
                .inflate(R.layout.view_rule_history_record, parent, false);
        RuleHistoryViewHolder viewHolder = new RuleHistoryViewHolder(v);
        viewHolder.textView = (TextView) v.findViewById(R.id.txtRuleLog);
        viewHolder.timestampView = (TextView) v.findViewById(R.id.txtRuleLogTimestamp);
        viewHolder.colorIndicator = v.findViewById(R.id.viewRuleRecordColorIndication);
        return viewHolder;
    }
}
