/*
 * Shows a shared rule that arrived with a notification and lets the user add it or decline. The
 * constructor parses the rule from XML and fills the trigger, action, author, story and optional
 * sections from it. It then wires the three buttons to RuleNotificationClickListener and
 * AddRuleClickListener. The No thanks button and the back key both report the cancel through the
 * owning activity. The constructor throws when the parsed rule lacks a trigger or an action, so
 * callers must handle that before showing anything.
 */
package app.listeners;

import DorneRio.BaseClasses.Rule;
import DorneRio.mainPackage.R;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import app.tasks.PluginAction;
import app.trigger.PluginTrigger;
import app.ui.RequiredAppRow;

import ixriNor.mainPackage.AddRuleClickListener;
import ixriNor.mainPackage.RuleNotificationHandlerActivity;

public final class RuleNotificationDialog extends Dialog {
    public final RuleNotificationHandlerActivity activity;
    public Rule rule = null;

    /**
     * Constructor
     * @param activity      The rule notifications handler activity that invoked this dialog
     * @param context       The context for the dialog
     * @param ruleXml       The XML of the rule to display
     * @param ruleDescription      The description of the rule
     * @param ruleNickname  The nickname of the rule's author
     * @param ruleApps      All the apps that are required to add the given rule
     */
    public RuleNotificationDialog(RuleNotificationHandlerActivity activity, Context context, String ruleXml, String ruleDescription, String ruleNickname, String[] ruleApps) throws Exception
    {
        super(context);
        this.activity = activity;
        // The layout must be set before the findViewById calls below, which all read views from
        // it.
        setContentView(R.layout.dlg_rule_notification);

        rule = Rule.fromXml(ruleXml);
        // The global id comes from the activity, not from the XML, and is set before the check
        // below.
        rule.globalRuleId = activity.ruleGlobalId;
        // A rule without a trigger or action cannot be shown, so construction stops with an
        // exception.
        if (rule.trigger == null || rule.action == null) {
            throw new Exception("Error loading rule");
        }

        //
        // Fill the dialog with data from the rule
        //

        ImageView imgTriggerIcon = (ImageView)findViewById(R.id.imgTriggerIcon);
        // Plugin triggers provide a Drawable, while built-in ones give a resource id. The action
        // icon below follows the same split.
        if (PluginTrigger.class.isInstance(this.rule.trigger)) {
            imgTriggerIcon.setImageDrawable(((PluginTrigger)this.rule.trigger).getSmallIcon(getContext()));
        } else {
            imgTriggerIcon.setImageResource(this.rule.trigger.getSmallIconResId());
        }

        ImageView imgActionIcon = (ImageView)findViewById(R.id.imgActionIcon);
        if (PluginAction.class.isInstance(this.rule.action)) {
            imgActionIcon.setImageDrawable(((PluginAction)this.rule.action).getSmallIcon(getContext()));
        } else {
            imgActionIcon.setImageResource(this.rule.action.getSmallIconResource());
        }

        TextView txtMarketRuleName = (TextView)findViewById(R.id.txtMarketRuleName);
        // The rule's own description is used as its name, while the ruleDescription argument fills
        // the story field.
        txtMarketRuleName.setText(this.rule.description);

        TextView txtMarketRuleAuthorNickname = (TextView)findViewById(R.id.txtMarketRuleAuthorNickname);
        txtMarketRuleAuthorNickname.setText(ruleNickname);

        TextView txtMarketRuleStory = (TextView)findViewById(R.id.txtMarketRuleStory);
        txtMarketRuleStory.setText(ruleDescription);

        TextView txtMarketRuleTrigger = (TextView)findViewById(R.id.txtMarketRuleTrigger);
        txtMarketRuleTrigger.setText(this.rule.trigger.getDisplayName());
    
        TextView txtMarketRuleAction = (TextView)findViewById(R.id.txtMarketRuleAction);
        txtMarketRuleAction.setText(this.rule.action.getDisplayName());

        //
        // Fill delayed execution info (optional)
        //

        if (this.rule.delayExecution == null) {
            // With no delay, the whole delayed-execution section is hidden, including the
            // cancel-trigger row.
            findViewById(R.id.layoutRuleDelayedExecution).setVisibility(View.GONE);
        } else {
            TextView txtMarketRuleDelayedExecution = (TextView)findViewById(R.id.txtMarketRuleDelayedExecution);
            txtMarketRuleDelayedExecution.setText(this.rule.delayExecution.getDisplayString());
            // The cancel-trigger row is shown only inside a visible delay section and only when a
            // cancel trigger exists.
            if (this.rule.cancelTrigger == null) {
                findViewById(R.id.layoutRuleCancelDelayedExecutionByTrigger).setVisibility(View.GONE);
            } else {
                TextView txtMarketRuleCancelDelayedExecutionByTrigger = (TextView)findViewById(R.id.txtMarketRuleCancelDelayedExecutionByTrigger);
                txtMarketRuleCancelDelayedExecutionByTrigger.setText(this.rule.cancelTrigger.getDisplayName());
            }
        }

        //
        // Fill in active period info (optional)
        //

        if (this.rule.activePeriod == null) {
            findViewById(R.id.layoutRuleActivePeriod).setVisibility(View.GONE);
        } else {
            TextView txtMarketRuleActivePeriod = (TextView)findViewById(R.id.txtMarketRuleActivePeriod);
            txtMarketRuleActivePeriod.setText(this.rule.activePeriod.getDescription());
        }

        //
        // Fill in required apps info (optional)
        //

        if (ruleApps == null || ruleApps.length == 0) {
            // A null list and an empty list are treated alike and hide the table.
            findViewById(R.id.layoutRequiredApps).setVisibility(View.GONE);
        } else {
            TextView txtRequiredAppsHeader = (TextView)findViewById(R.id.txtRequiredAppsHeader);
            // The header is singular for exactly one app and plural otherwise.
            if (1 == ruleApps.length) {
                txtRequiredAppsHeader.setText(R.string.required_app_header);
            } else {
                txtRequiredAppsHeader.setText(R.string.required_apps_header);
            }
            TableLayout layoutRequiredApps = (TableLayout)findViewById(R.id.layoutRequiredApps);
            // Keeps the first child and removes every other row, so the table holds only the rows
            // added below. With just one child present, zero views are removed.
            layoutRequiredApps.removeViews(1, layoutRequiredApps.getChildCount()-1);
            for (String currRequiredApp : ruleApps) {
                // Each required app gets its own row, built with the activity as its context.
                View currAppRow = new RequiredAppRow(activity, currRequiredApp);
                TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The medium padding becomes a top margin that spaces each row from the one above.
                lp.setMargins(0, activity.getResources().getDimensionPixelSize(R.dimen.padding_medium), 0, 0);
                currAppRow.setLayoutParams(lp);
                layoutRequiredApps.addView(currAppRow);
            }
        }

        //
        // Handle button clicks
        //

        ImageButton btnRuleDetails = (ImageButton)findViewById(R.id.btnRuleDetails);
        // Kind 0 makes the listener toggle the details panel.
        btnRuleDetails.setOnClickListener(new RuleNotificationClickListener(this, 0));

        Button btnAddToMyRules = (Button)findViewById(R.id.btnAddToMyRules);
        btnAddToMyRules.setOnClickListener(new AddRuleClickListener(this, ruleApps));

        Button btnNoThanks = (Button)findViewById(R.id.btnNoThanks);
        // Kind 1 logs the cancel and dismisses the dialog.
        btnNoThanks.setOnClickListener(new RuleNotificationClickListener(this, 1));
    }
    
    @Override
    public void onBackPressed()
    {
        // Back is logged as a cancel before the default handling closes the dialog, matching No
        // thanks.
        activity.logDownloadCanceled(Boolean.TRUE);
        super.onBackPressed();
    }
} // ~RuleNotificationDialog
