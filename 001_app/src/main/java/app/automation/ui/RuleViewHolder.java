package app.automation.ui;

import DorneRio.mainPackage.R;

import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder of a backup file rule with a check box that marks it for restore
 */
public final class RuleViewHolder extends RecyclerView.ViewHolder {
    public final AppCompatCheckBox checkBox;
    public final RestoreRulesFragment fragment;

    public RuleViewHolder(RestoreRulesFragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
        AppCompatCheckBox chk = itemView.findViewById(R.id.chkRestoreRule);
        this.checkBox = chk;
        // The listener is created once per holder and serves every row the holder later shows.
        chk.setOnCheckedChangeListener(new CheckedChangeListener(this, 0));
    }
}
