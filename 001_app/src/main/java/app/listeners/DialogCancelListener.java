/*
 * Reacts to a cancelled dialog in one of three ways chosen by kind, casting target to the type
 * each way needs.
 */
package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import app.core.AnalyticsReporter;
import app.core.RulesMarketServices;
import app.core.ForecastEntry;

import ixriNor.mainPackage.BrowseApplicationActivity;

public final class DialogCancelListener implements DialogInterface.OnCancelListener
{
    public final int kind;
    public final Object target;

    public DialogCancelListener(Object target, int kind)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        switch (kind) {
            case 0:
                // Kind 0 needs a BrowseApplicationActivity target, which closes with
                // RESULT_CANCELED.
                BrowseApplicationActivity activity = (BrowseApplicationActivity)target;
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                break;
            // The target must be a ForecastEntry. Cancelling the share dialog still opens the
            // rule editor.
            case 1:
                ForecastEntry request = (ForecastEntry)target;
                RulesMarketServices.openRuleEditor(request.activity, request.rule, request.requestCode);
                break;
            default:
                // Any other kind needs a Context target and only records an analytics event.
                AnalyticsReporter.reportEvent((Context)target, "Share Rule Dialog Cancel");
                break;
        }

    }
}
