/*
 * Adapts a list of Recommendation objects for a RecyclerView, using each item's recommendationType
 * as the view type. Type 1 gets a RuleCardView filled from view_rule_recommendation, with its
 * child views looked up and its expand and download listeners attached; every other type gets a
 * MarketRuleView. Binding treats any type other than 2 as a RuleRecommendationItem and shows its
 * RuleDefinition on the card. Type 2 is bound as CachedSettings through MarketRuleView.bind.
 */
package app.automation.ui;

import DorneRio.BaseClasses.Rule;
import DorneRio.Services.LogServices.LogSeverity;
import DorneRio.Views.ScrollToolbarView;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.core.AppLog;
import app.market.MarketRuleView;
import app.rule.RuleDefinition;
import app.ui.RequiredAppRow;
import app.ui.RuleCardView;
import app.ui.RuleExpandClickListener;

public final class RuleRecommendationAdapter extends RecyclerView.Adapter
{
	public final RuleRecommendationsFragment fragment;
	/**
	 * Elements must be Recommendation instances. The list may be null, in which case getItemCount
	 * reports 0 and nothing is bound.
	 */
	public final List   items;
	
	
	public RuleRecommendationAdapter(final RuleRecommendationsFragment fragment, final List items)
	{
		this.fragment = fragment;
		this.items    = items;
		
		return;
	}



	@Override
	public final int getItemViewType(final int position)
	{
		return ((Recommendation) items.get(position)).recommendationType;
	}



	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
	{
		// The context comes from the fragment, so views are built only while it is attached;
		// otherwise getContext returns null.
		final Context context = fragment.getContext();
		final FrameLayout layout;
		
		if (viewType == 1)
		{
			final RuleCardView            ruleView         = new RuleCardView(context);
			// The expand button and the header share the listener created with 0, while the
			// download button gets the one created with 1, and both listeners hold the same card.
			final RuleExpandClickListener detailsListener  = new RuleExpandClickListener(ruleView, 0);
			final RuleExpandClickListener downloadListener = new RuleExpandClickListener(ruleView, 1);
			
			layout = ruleView;
			// View.inflate with a non-null root attaches the inflated children to ruleView, which
			// is why the following findViewById calls on layout find them.
			View.inflate(context, R.layout.view_rule_recommendation, layout);
			
			ruleView.cardView                     = (CardView) layout.findViewById(R.id.cardAnalyzerRecommendationRuleListItem);
			ruleView.ruleHeaderLayout             = (RelativeLayout) layout.findViewById(R.id.layoutRuleHeader);
			ruleView.ruleIconsLayout              = (LinearLayout) layout.findViewById(R.id.layoutRuleIcons);
			ruleView.triggerIcon                  = (ImageView) layout.findViewById(R.id.imgTriggerIcon);
			ruleView.actionIcon                   = (ImageView) layout.findViewById(R.id.imgActionIcon);
			ruleView.expandButton                 = (ImageButton) layout.findViewById(R.id.btnRuleDetails);
			ruleView.ruleNameText                 = (TextView) layout.findViewById(R.id.txtAnalyzerRecommendationRuleName);
			ruleView.detailsPanel                 = (LinearLayout) layout.findViewById(R.id.layoutRuleExtendedDetails);
			ruleView.triggerLayout                = (LinearLayout) layout.findViewById(R.id.layoutRuleTrigger);
			ruleView.triggerText                  = (TextView) layout.findViewById(R.id.txtAnalyzerRecommendationRuleTrigger);
			ruleView.actionLayout                 = (LinearLayout) layout.findViewById(R.id.layoutRuleAction);
			ruleView.actionText                   = (TextView) layout.findViewById(R.id.txtAnalyzerRecommendationRuleAction);
			ruleView.delayedExecutionLayout       = (LinearLayout) layout.findViewById(R.id.layoutRuleDelayedExecution);
			final TextView delayedExecutionText   = (TextView) layout.findViewById(R.id.txtAnalyzerRecommendationRuleDelayedExecution);
			ruleView.cancelDelayedExecutionLayout = (LinearLayout) layout.findViewById(R.id.layoutRuleCancelDelayedExecutionByTrigger);
			final TextView cancelDelayedExecutionText = (TextView) layout.findViewById(R.id.txtAnalyzerRecommendationRuleCancelDelayedExecutionByTrigger);
			ruleView.activePeriodLayout           = (LinearLayout) layout.findViewById(R.id.layoutRuleActivePeriod);
			final TextView activePeriodText       = (TextView) layout.findViewById(R.id.txtAnalyzerRecommendationRuleActivePeriod);
			ruleView.requiredAppsTable            = (TableLayout) layout.findViewById(R.id.layoutRuleRequiredAppsList);
			ruleView.toolbarScroll                = (ScrollToolbarView) layout.findViewById(R.id.layoutAnalyzerRecommendationRuleListItemToolbarScroll);
			ruleView.toolbarLayout                = (LinearLayout) layout.findViewById(R.id.layoutAnalyzerRecommendationRuleListItemToolbar);
			ruleView.downloadRuleButton           = (LinearLayout) layout.findViewById(R.id.toolbarBtnDownloadRule);
			
			// Every card starts with its details panel collapsed, including recycled cards that
			// were expanded earlier.
			ruleView.detailsPanel.setVisibility(View.GONE);
			ruleView.expandButton.setOnClickListener(detailsListener);
			ruleView.ruleHeaderLayout.setOnClickListener(detailsListener);
			// The download button's click is registered through the toolbar scroll view rather
			// than with setOnClickListener on the button.
			ruleView.toolbarScroll.registerClickListener(ruleView.downloadRuleButton, downloadListener);
		}
		else
		{
			layout = new MarketRuleView(context);
		}
		
		// Both view kinds share one holder class; onBindViewHolder recovers the concrete view by
		// casting itemView according to the item's type.
		return new PlainViewHolder(layout);
	}



	@Override
	public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
	{
		final Recommendation recommendation = (Recommendation) items.get(position);
		
		if (recommendation.recommendationType != 2)
		{
			final RuleDefinition ruleDefinition = ((RuleRecommendationItem) recommendation).rule;
			final RuleCardView   ruleView       = (RuleCardView) holder.itemView;
			
			// getRule and the calls below may throw. A failure is logged and the card's displayed
			// icons, texts and required apps are cleared so no earlier binding's data shows.
			try
			{
				// stateListener is set before toRule runs, so it is updated even when the
				// conversion throws. The converted Rule is stored on the view and read back for
				// the calls that follow.
				ruleView.stateListener = ruleDefinition;
				final Rule rule = ruleView.rule = ruleDefinition.toRule();
				
				ruleView.triggerIcon.setImageDrawable(rule.trigger.getIcon(ruleView.getContext()));
				ruleView.actionIcon.setImageDrawable(ruleView.rule.action.getIcon(ruleView.getContext()));
				ruleView.ruleNameText.setText(ruleView.rule.description);
				ruleView.triggerText.setText(ruleView.rule.trigger.getDisplayName());
				ruleView.actionText.setText(ruleView.rule.action.getDisplayName());
				// Recycled cards still hold rows from an earlier binding, so the table is emptied
				// before new rows are added.
				ruleView.requiredAppsTable.removeAllViews();
				
				// Entries of getAllItems are used as app names, one RequiredAppRow each. For
				// example, two names show the table with two rows, and an empty list hides the
				// table.
				final ArrayList requiredApps = ruleView.rule.getAllItems();
				
				if (requiredApps.size() == 0)
				{
					ruleView.requiredAppsTable.setVisibility(View.GONE);
				}
				else
				{
					ruleView.requiredAppsTable.setVisibility(View.VISIBLE);
					
					for (final String appName : (ArrayList<String>) requiredApps)
					{
						final RequiredAppRow row = new RequiredAppRow(ruleView.getContext(), appName);
						
						ruleView.requiredAppsTable.addView(row);
					}
				}
			}
			catch (final Exception e)
			{
				AppLog.log(LogSeverity.Warning, "Error getting rule recommendation from json", e);
				ruleView.triggerIcon.setImageDrawable(null);
				ruleView.actionIcon.setImageDrawable(null);
				ruleView.ruleNameText.setText("");
				ruleView.triggerText.setText("");
				ruleView.actionText.setText("");
				ruleView.requiredAppsTable.removeAllViews();
				ruleView.requiredAppsTable.setVisibility(View.GONE);
			}
		}
		else
		{
			((MarketRuleView) holder.itemView).bind(((CachedSettings) recommendation).info);
		}
		
		return;
	}



	@Override
	public final int getItemCount()
	{
		// A null list yields 0, so the RecyclerView asks for no items.
		return ((items == null) ? 0 : items.size());
	}



}

// EOF
