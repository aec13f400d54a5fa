/*
 * Shows one rule as a card in a list and lets the user expand its details or edit it. bindRule
 * fills the name, the trigger and action icons and a status colour. A tap on the details button or
 * on the row calls toggleDetails, which builds an inline RuleDetailsView on first use and animates
 * it in or out. editRule starts the edit screen for a result, and onActivityResult swaps in the
 * returned rule. editedRuleIndex and pendingRequestCode carry state from editRule to
 * onActivityResult. The rule and both fragments are held weakly, so editing is skipped when the
 * rule has been collected.
 */
package app.ui;

import DorneRio.BaseClasses.Rule;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import ixriNor.fragments.MyRulesFragment;
import ixriNor.mainPackage.EditRuleActivity;
import ixriNor.mainPackage.RulesManagerNew;

import app.automation.ui.ViewAnimationListener;
import app.core.AnalyticsReporter;
import app.core.AppHelpers;
import app.core.AppLog;
import app.core.RateAppDialog;
import app.data.ActivityResultListener;
import app.data.Action;
import app.data.BaseTrigger;
import app.data.Trigger;
import app.requests.ActivityResultHelper;
import app.tasks.PluginAction;
import app.trigger.PluginTrigger;

import java.lang.ref.WeakReference;

public final class RuleListItemView extends FrameLayout implements View.OnClickListener, ActivityResultListener, ActionMarker {
    /**
     * Position of the rule in RulesManagerNew, recorded when editing starts; onActivityResult
     * reads it and then resets it to -1.
     */
    public int editedRuleIndex;
    public CardView card;
    public ImageButton detailsButton;
    public FrameLayout detailsContainer;
    /**
     * True once a RuleDetailsView has been added to detailsContainer; the current Boolean object
     * also serves as the lock in toggleDetails.
     */
    public Boolean expanded;
    /**
     * Fragment used to launch the edit activity for a result.
     */
    public WeakReference fragmentRef;
    public LinearLayout ruleContainer;
    public TextView ruleNameView;
    public WeakReference ruleRef;
    public View statusIndicator;
    public ImageView triggerIcon;
    public ImageView actionIcon;
    /**
     * Fragment told through addRuleToLists after an edit is saved.
     */
    public WeakReference editorListenerRef;
    /**
     * Id returned by ActivityResultHelper.addHandler for the pending edit; -1 is treated as no
     * registered handler.
     */
    public int pendingRequestCode;

    public RuleListItemView(final Context context) {
        super(context);
    }

    /**
     * Rebinding also repoints ruleRef, so details built later use the new rule.
     */
    public final void bindRule(final Rule rule) {
        this.ruleRef = new WeakReference(rule);
        this.ruleNameView.setText(rule.description);
        final Trigger trigger = rule.trigger;
        if (trigger != null) {
            // Plugin triggers and actions build their icon as a drawable from the context; all
            // others give a resource id.
            if (PluginTrigger.class.isInstance(trigger)) {
                this.triggerIcon.setImageDrawable(trigger.getSmallIcon(this.getContext()));
            }
            else {
                this.triggerIcon.setImageResource(trigger.getSmallIconResId());
            }
        }
        final Action action = rule.action;
        if (action != null) {
            if (PluginAction.class.isInstance(action)) {
                this.actionIcon.setImageDrawable(action.getSmallIcon(this.getContext()));
            }
            else {
                this.actionIcon.setImageResource(action.getSmallIconResource());
            }
        }
        this.detailsButton.setOnClickListener(this);
        // Disabled takes priority: a disabled rule gets the disabled colour even if its active
        // period is not current. An enabled rule without an active period counts as active.
        if (!rule.enabled) {
            this.statusIndicator.setBackgroundColor(this.getResources().getColor(R.color.rule_status_indicator_disabled_background));
        }
        else if (rule.activePeriod != null && !rule.activePeriod.isActiveNow(rule.ruleId)) {
            this.statusIndicator.setBackgroundColor(this.getResources().getColor(R.color.rule_status_indicator_inactive_background));
        }
        else {
            this.statusIndicator.setBackgroundColor(this.getResources().getColor(R.color.rule_status_indicator_active_background));
        }
    }

    public final void editRule() {
        if (this.ruleRef != null && this.ruleRef.get() != null) {
            this.editedRuleIndex = RulesManagerNew.getIndexOfRule(((Rule) this.ruleRef.get()).ruleId);
            final Intent intent = new Intent(this.getContext(), EditRuleActivity.class);
            intent.putExtra("rule_data", ((Rule) this.ruleRef.get()).toJson());
            intent.putExtra("rule_index", this.editedRuleIndex);
            // Drops any handler left from an earlier edit, so at most one per row stays
            // registered.
            if (-1 != this.pendingRequestCode) {
                ActivityResultHelper.removeHandler(this.pendingRequestCode);
            }
            // The new request code routes the edit screen's result back to this view's
            // onActivityResult.
            this.pendingRequestCode = ActivityResultHelper.addHandler(this);
            // If the fragment has been collected, the handler stays registered but no activity is
            // started.
            if (this.fragmentRef != null && this.fragmentRef.get() != null) {
                ((MyRulesFragment) this.fragmentRef.get()).startActivityForResult(intent, this.pendingRequestCode);
            }
        }
        else {
            AppLog.log(LogServices.LogSeverity.Warning, "onExecuteRuleClicked with null rule");
        }
    }

    public final void toggleDetails() {
        // GONE means collapsed, so this branch expands.
        if (View.GONE == this.detailsContainer.getVisibility()) {
            synchronized (this.expanded) {
                // The details view is built only once; later expansions reuse it until
                // onActivityResult discards it.
                if (!this.expanded) {
                    final RuleDetailsView details = new RuleDetailsView(this.getContext(), (Rule) this.ruleRef.get(), this);
                    this.detailsContainer.addView(details);
                    // Measuring with 0 (UNSPECIFIED) gives the container its natural height, which
                    // the animations use as the travel distance.
                    this.detailsContainer.measure(0, 0);
                    this.expanded = true;
                }
            }
            if (this.expanded) {
                // Slide the details in from below while rotating the button and fading in
                final AnimatorSet set = new AnimatorSet();
                set.setDuration(300L);
                final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.detailsContainer.getLayoutParams();
                // Example: for 240 px of details the bottom margin starts at -240, so the content
                // starts out of view and the margin animates from -240 to 0.
                params.bottomMargin = -this.detailsContainer.getMeasuredHeight();
                this.detailsContainer.setLayoutParams(params);
                this.detailsContainer.setVisibility(View.VISIBLE);
                final ValueAnimator marginAnimation = ValueAnimator.ofInt(new int[] { params.bottomMargin, 0 });
                marginAnimation.addUpdateListener(new AnimationUpdater(this, 0));
                final ValueAnimator spinAnimation = ValueAnimator.ofFloat(new float[] { 0.0f, 180.0f });
                spinAnimation.addUpdateListener(new AnimationUpdater(this, 1));
                final ValueAnimator fadeAnimation = ValueAnimator.ofFloat(new float[] { 0.0f, 1.0f });
                fadeAnimation.addUpdateListener(new AnimationUpdater(this, 2));
                set.playTogether(new Animator[] { marginAnimation, spinAnimation, fadeAnimation });
                set.start();
                // Raises the card while expanded; collapsing restores the normal elevation.
                this.card.setCardElevation((float)this.getResources().getDimensionPixelSize(R.dimen.rule_list_view_item_elevation_selected));
            }
        }
        else {
            final AnimatorSet set = new AnimatorSet();
            set.setDuration(300L);
            // Collapse runs the margin from 0 back to minus the measured height and turns the
            // button from 180 back to 0 degrees.
            final ValueAnimator marginAnimation = ValueAnimator.ofInt(new int[] { 0, -this.detailsContainer.getMeasuredHeight() });
            marginAnimation.addUpdateListener(new AnimationUpdater(this, 3));
            final ValueAnimator spinAnimation = ValueAnimator.ofFloat(new float[] { 180.0f, 0.0f });
            spinAnimation.addUpdateListener(new AnimationUpdater(this, 4));
            set.addListener(new ViewAnimationListener(this, 1));
            set.playTogether(new Animator[] { marginAnimation, spinAnimation });
            set.start();
            this.card.setCardElevation((float)this.getResources().getDimensionPixelSize(R.dimen.rule_list_view_item_elevation_normal));
        }
    }

    @Override
    public final void onActivityResult(int resultCode, Intent data) {
        // The handler is removed first, whatever the result code.
        if (-1 != this.pendingRequestCode) {
            ActivityResultHelper.removeHandler(this.pendingRequestCode);
        }
        // Only RESULT_OK with an intent applies an edit; in every case the index is reset at the
        // end.
        if (Activity.RESULT_OK == resultCode && data != null) {
            try {
                // Fetches the rule still stored at the recorded index and adds a log record to it
                // before it is replaced.
                final Rule editedRule = RulesManagerNew.getRules().get(this.editedRuleIndex);
                final LogServices.LogSeverity error = LogServices.LogSeverity.Error;
                if (editedRule != null) {
                    editedRule.addRuleLogRecord(AppHelpers.getStringResource(R.string.rule_log_rule_edited), this.getContext(), false, -16711936);
                    if (this.editedRuleIndex > -1) {
                        final String ruleJson = data.getStringExtra("rule_data");
                        if (ruleJson == null) {
                            AppLog.log(error, "Error getting ruleData from edit rule activity");
                        }
                        else {
                            final Rule rule = Rule.fromJson(ruleJson);
                            // The parsed rule replaces the old one at the same index.
                            RulesManagerNew.updateRule(this.editedRuleIndex, rule);
                            AppHelpers.showToast(this.getContext(), R.string.msg_rule_saved);
                            final Context context = this.getContext();
                            final BaseTrigger eventTrigger = rule.trigger;
                            final BaseTrigger action = rule.action;
                            AnalyticsReporter.reportEvent(context, "Rule Saved - Edit", new String[] { "Trigger Name", eventTrigger.getInternalName(), "Action Name", action.getInternalName(), "Trigger-Action Pair", rule.trigger.getInternalName() + "-" + action.getInternalName() });
                            this.bindRule(rule);
                            // If details were built earlier: when they are hidden they are
                            // discarded, so the next expansion builds fresh ones; when they are
                            // shown they are rebuilt in place for the new rule.
                            if (this.expanded) {
                                if (View.GONE == this.detailsContainer.getVisibility()) {
                                    this.detailsContainer.removeAllViews();
                                    this.expanded = false;
                                }
                                else {
                                    this.detailsContainer.removeAllViews();
                                    final RuleDetailsView details = new RuleDetailsView(this.getContext(), (Rule) this.ruleRef.get(), this);
                                    this.detailsContainer.addView(details);
                                    this.expanded = true;
                                }
                            }
                            if (this.getContext() instanceof Activity) {
                                RateAppDialog.showRateDialog((Activity)this.getContext(), false);
                            }
                            // The fragment is given ruleRef's rule, which bindRule has just set to
                            // the edited rule.
                            if (this.editorListenerRef != null && this.editorListenerRef.get() != null) {
                                ((MyRulesFragment) this.editorListenerRef.get()).addRuleToLists((Rule) this.ruleRef.get());
                            }
                        }
                    }
                    else {
                        AppLog.debug("Error handling edit rule result {m_editedRuleIndex=" + this.editedRuleIndex + "}");
                    }
                }
                else {
                    AppLog.log(error, "Error handling edit rule result {editedRule is null}");
                }
            }
            catch (Exception e) {
                // Any exception during the update shows an error dialog with the index and the
                // current rule count.
                AppHelpers.showErrorDialog(this.getContext(), AppHelpers.getFormattedString(R.string.error_updating_rule, this.editedRuleIndex, RulesManagerNew.numOfRules()));
                AppLog.error("Error updating rule. Please contact developer (" + this.editedRuleIndex + "," + RulesManagerNew.numOfRules() + ")", e);
            }
        }
        this.editedRuleIndex = -1;
    }

    @Override
    public final void onClick(final View v) {
        // The details button and the whole row layout both toggle the details.
        if (v.getId() == R.id.btnRuleDetails) {
            this.toggleDetails();
        }
        else if (v.getId() == R.id.layoutRuleListItem) {
            this.toggleDetails();
        }
    }
}
