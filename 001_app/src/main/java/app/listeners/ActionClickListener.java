/*
 * Routes clicks from several dialogs and screens through one listener, where the integer kind
 * picks the action and the two untyped slots carry whatever that action needs. Kind 0 launches a
 * popup button's intent, kind 1 submits a rule rating from a rating dialog, kind 2 dismisses the
 * share dialog and records an analytics event, and kinds 3 and default ask the points manager to
 * unlock a feature. Kind 4 starts a background task for a required app. Each branch casts primary
 * and secondary to the types it expects, so the constructor call must match the kind.
 */
package app.listeners;

import DorneRio.Market.UserNotRegisteredException;
import DorneRio.Services.LogServices;
import DorneRio.Services.VersionConfig;
import DorneRio.mainPackage.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import java.net.URISyntaxException;

import org.json.JSONObject;

import app.core.AnalyticsReporter;
import app.core.AppHelpers;
import app.core.AppLog;
import app.core.AppUtils3;
import app.core.PointsManager;
import app.core.RulesMarketServices;
import app.dispatch.GenericHandler;
import app.automation.ui.DispatchHandler;
import app.market.MarketRuleView;
import app.tasks.FeatureListener;
import app.tasks2.DispatchTask;
import app.ui.AppMarketLinkTask;
import app.ui.RequiredAppRow;
import app.ui.RuleItemViewHolder;
import app.ui.RuleDetailsView;
import app.version.Dispatcher;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Values 0 to 4 have their own branches; any other value falls through to the copy-rule unlock
     * in the default branch.
     */
    public final int kind;
    /**
     * Kind 0 holds a PopupDialog, kind 1 a FeatureListener, kind 2 a Dialog, kind 3 another
     * ActionClickListener, kind 4 a RequiredAppRow, and default a RuleDetailsView.
     */
    public final Object primary;
    public final Object secondary;

    public ActionClickListener(int kind, Object primary, Object secondary) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Shortcut for kind 2, with the dialog to dismiss in primary and the analytics context in
     * secondary.
     */
    public ActionClickListener(Context context, Dialog dialog) {
        this.kind = 2;
        this.secondary = context;
        this.primary = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Every failure in this method is logged at Error severity.
        LogServices.LogSeverity logSeverity = LogServices.LogSeverity.Error;
        switch (this.kind) {
            case 0: {
                String customAction = (String) this.secondary;
                AppLog.debug("Execute custom button action: " + customAction);
                PopupDialog dialog = (PopupDialog) this.primary;
                // With a null action nothing is launched, but the dialog is still dismissed below.
                if (customAction != null) {
                    try {
                        // A malformed string ends in the URISyntaxException branch, and a valid
                        // intent that no app handles ends in the ActivityNotFoundException branch.
                        Intent intent = Intent.parseUri(customAction, 0);
                        dialog.owner.startActivity(intent);
                    } catch (URISyntaxException e) {
                        AppLog.log(logSeverity, "Error parsing Intent for custom action", e);
                    } catch (ActivityNotFoundException e) {
                        AppLog.log(logSeverity, "No activity found to handle custom action", e);
                    } catch (Exception e) {
                        AppLog.log(logSeverity, "Unexpected error executing custom action", e);
                    }
                }
                dialog.dismiss();
                return;
            }
            case 1: {
                Dialog dialog = (Dialog) this.secondary;
                float rating = ((RatingBar) dialog.findViewById(R.id.ratingBarRule)).getRating();
                FeatureListener payload = (FeatureListener) this.primary;
                // A zero rating means no star was picked, so a toast is shown and the dialog stays
                // open for another try.
                if (0.0F == rating) {
                    AppHelpers.showToast(((MarketRuleView) ((DispatchTask) payload.extra).argument).getContext(), R.string.rule_rating_submit_failed_no_rating_set);
                    return;
                }
                EditText editText = (EditText) dialog.findViewById(R.id.txtRuleRatingComment);
                Dispatcher dispatcher = (Dispatcher) payload.payload;
                DispatchTask task = (DispatchTask) payload.extra;
                // An earlier rating exists when the payload's Dispatcher is non-null. If its
                // stored Rating and Comment both match the dialog (for example, stored 4 with "ok"
                // while the bar shows 4.0 and the text is "ok"), nothing is sent and the dialog
                // just closes.
                if (dispatcher != null && AppUtils3.getJsonInt((JSONObject) ((Dispatcher) payload.payload).target, "Rating") == ((RatingBar) dialog.findViewById(R.id.ratingBarRule)).getRating() && editText.getText().toString().equals(AppUtils3.getJsonString((JSONObject) ((Dispatcher) payload.payload).target, "Comment"))) {
                    dialog.dismiss();
                    return;
                }
                // Builds a fresh rating whose target JSON receives the Comment and Rating keys. A
                // failed put is logged and the submit still goes ahead.
                Dispatcher newRating = new Dispatcher(14, false);
                newRating.target = new JSONObject();
                String comment = editText.getText().toString();
                try {
                    ((JSONObject) newRating.target).put("Comment", comment);
                } catch (Exception e) {
                    AppLog.log(logSeverity, "Error setting comment on rule rating object", e);
                }
                // The cast truncates a fractional rating, so 3.5 stars is stored as 3.
                int stars = (int) ((RatingBar) dialog.findViewById(R.id.ratingBarRule)).getRating();
                try {
                    ((JSONObject) newRating.target).put("Rating", stars);
                } catch (Exception e) {
                    AppLog.log(logSeverity, "Error setting rating on rule rating object", e);
                }
                try {
                    // The result of the submit comes back through GenericHandler with this
                    // listener and code 13.
                    RulesMarketServices.submitRuleRating(newRating, ((MarketRuleView) task.argument).ruleItem, (String) payload.target, (Activity) task.target, new GenericHandler(this, 13));
                } catch (UserNotRegisteredException e) {
                    AppLog.log(logSeverity, "Failed submitting user rating since user is not registered", e);
                    AppHelpers.showToast(((MarketRuleView) task.argument).getContext(), R.string.rule_rating_submit_failed);
                }
                dialog.dismiss();
                return;
            }
            case 2: {
                AnalyticsReporter.reportEvent((Context) this.secondary, "Share Rule Dialog Later", new String[0]);
                ((Dialog) this.primary).dismiss();
                return;
            }
            case 3: {
                // The locked feature is taken from the rule item held by the view holder of the
                // wrapped listener.
                VersionConfig.LockedFeature feature = ((RuleItemViewHolder) ((app.automation.ui.ActionClickListener) this.primary).target).item.getLockedFeature();
                DispatchHandler handler = new DispatchHandler(this, 17);
                PointsManager.requestFeatureUnlock(feature, (Context) this.secondary, handler);
                return;
            }
            case 4: {
                String packageName = ((RequiredAppRow) this.primary).packageName;
                AppLog.debug("Install app button clicked {package=" + packageName + "}");
                // The package name is only logged here; the market-link task receives this
                // listener and runs off the UI thread.
                new Thread(new AppMarketLinkTask(this, 0)).start();
                return;
            }
            default: {
                // The copy-rule unlock result is delivered to GenericHandler with code 23.
                Context context = ((RuleDetailsView) this.primary).getContext();
                PointsManager.requestFeatureUnlock(VersionConfig.LockedFeature.CopyRule, context, new GenericHandler(this, 23));
                return;
            }
        }
    }
}
