package app.core;

import DorneRio.BaseClasses.Rule;
import DorneRio.mainPackage.R;
import actiondata.OpenUrlData;
import android.app.Activity;
import android.app.AlertDialog;
import app.automation.ui.DialogClickHandler;
import app.tasks.OpenUrlAction;

/**
 * Before a downloaded market rule whose action opens a URL goes to the editor, tells the user
 * which URL it opens; OK (DialogClickHandler 5) opens the editor, Cancel drops the rule.
 */
public final class ForecastEntry implements Runnable {
    public final Activity activity;
    public final OpenUrlAction action;
    public final Rule rule;
    public final int requestCode;

    public ForecastEntry(Activity activity, OpenUrlAction action, Rule rule, int requestCode) {
        this.activity = activity;
        this.action = action;
        this.rule = rule;
        this.requestCode = requestCode;
    }

    @Override
    public final void run() {
        String url = ((OpenUrlData) this.action.data).urlToOpen;
        new AlertDialog.Builder(this.activity)
                .setTitle(R.string.app_name)
                .setMessage(AppHelpers.getFormattedString(R.string.market_rule_opens_url_warning, url))
                .setPositiveButton(R.string.dialog_response_ok, new DialogClickHandler(this, 5))
                .setNegativeButton(R.string.dialog_response_cancel, null)
                .show();
    }
}
