/*
 * Saves the languages ticked in a multi-choice dialog as one comma-joined preference, updates the
 * settings screen's summary, and closes the dialog. If nothing is ticked, it shows a toast and
 * leaves the dialog open.
 */
package app.listeners;

import DorneRio.mainPackage.R;

import android.app.AlertDialog;
import android.view.View;

import ixriNor.mainPackage.SettingsActivity;

import app.core.AppHelpers;
import app.core.AppLog;
import app.core.AppUtils;

public final class LanguageSelectClickListener implements View.OnClickListener {
    public final SettingsActivity activity;
    /**
     * Runs parallel to items, so a true at index i selects items[i]. Both arrays must be at least
     * as long as checked.
     */
    public final boolean[] checked;
    public final String[] items;
    public final AlertDialog dialog;

    public LanguageSelectClickListener(SettingsActivity activity, boolean[] checked, String[] items, AlertDialog dialog) {
        this.activity = activity;
        this.checked = checked;
        this.items = items;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        StringBuilder builder = new StringBuilder();
        int index = 0;
        // With items {"en","fr","de"} and checked {true,false,true}, the string becomes "en,de".
        // The comma goes only before the second and later entries.
        while (index < this.checked.length) {
            if (this.checked[index]) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(this.items[index]);
            }
            index++;
        }
        // An empty selection is never saved, so at least one language always stays stored.
        if (builder.length() > 0) {
            SettingsActivity activity = this.activity;
            AppUtils.setPref(activity, "SettingsCollection", activity.getString(R.string.setting_filter_market_rules_selected_languages), builder.toString());
            AppLog.debug("Selected languages [" + builder.toString() + "]");
            activity.updateSelectedLanguagesText(builder.toString());
            this.dialog.dismiss();
            return;
        }
        AppHelpers.showToastMessage(this.activity, this.activity.getString(R.string.rules_market_filter_select_at_least_one_language), false);
    }
}
