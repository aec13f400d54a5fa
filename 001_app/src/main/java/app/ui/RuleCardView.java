/*
 * Holds the views and data of one rule card as public fields. Listeners such as
 * RuleExpandClickListener and RuleCardAnimationListener read and change these fields directly; the
 * class itself only passes its context to FrameLayout.
 */
package app.ui;

import DorneRio.BaseClasses.Rule;
import DorneRio.Views.ScrollToolbarView;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.rule.RuleDefinition;

/**
 * A card view that displays a rule.
 */
public final class RuleCardView extends FrameLayout {
    /**
     * Its ruleId is sent as the is_from_recommendation extra when the card opens the rule editor.
     */
    public RuleDefinition stateListener;
    public CardView cardView;
    public Rule rule;
    public LinearLayout ruleIconsLayout, triggerLayout, actionLayout, delayedExecutionLayout, cancelDelayedExecutionLayout, activePeriodLayout, detailsPanel;
    public RelativeLayout ruleHeaderLayout;
    /**
     * Turned between 0 and 180 degrees as the details panel opens and closes.
     */
    public ImageButton expandButton;
    public ImageView triggerIcon, actionIcon;
    public TableLayout requiredAppsTable;
    public LinearLayout toolbarLayout, downloadRuleButton;
    public TextView ruleNameText, triggerText, actionText;
    public ScrollToolbarView toolbarScroll;

    public RuleCardView(Context context) {
        super(context);
    }

}
