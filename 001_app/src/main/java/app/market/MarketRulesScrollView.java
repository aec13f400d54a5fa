/*
 * Shows market rules page by page in a scrolling list and fetches more either from the show-more
 * button or when the user scrolls to the exact bottom. Each fetch hides the button, shows the
 * progress bar and starts a MarketRulesLoader on a new thread. addRules then appends the received
 * rows, decides whether the button comes back and hides the progress bar. The button's visibility
 * is what stops a second fetch from starting while one is pending.
 */
package app.market;

import DorneRio.mainPackage.R;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ixriNor.fragments.MarketRulesListFragment;

import java.util.ArrayList;

import app.core.AnalyticsReporter;
import app.core.AppUtils3;
import app.core.AppLog;

public final class MarketRulesScrollView extends ScrollView implements View.OnClickListener {
	public final static int INITIAL_VALUE = 0;

	public RelativeLayout contentLayout;
	public LinearLayout resultsContainer;
	public Button showMoreButton;
	public TextView emptyMessage;
	public ProgressBar progressBar;
	public MarketRulesListFragment.MarketRulesListMode mode;
	/**
	 * Running total of rules received across pages, counted before unsupported or excluded rows
	 * are dropped.
	 */
	public int shownCount;

	public void addRules(ArrayList<RuleWrapper> rules, ArrayList<RuleWrapper> excludeRules) {
		// Both branches give a page size of 20, so a page of 35 rules adds 20 and a page of 7 adds
		// 7.
		shownCount += Math.min(rules.size(), (AppUtils3.isFreeVersion()) ? 20 : 20);

		if (rules.size() == 0) {
			// An empty page adds zero, so shownCount is still zero only when no earlier page had
			// rules; the empty message then appears unless an exclusion list was given.
			if ((this.shownCount == 0) && ((excludeRules == null) || (excludeRules.size() == 0)))
				emptyMessage.setVisibility(View.VISIBLE);
			showMoreButton.setVisibility(View.GONE);
		}
		else {
			emptyMessage.setVisibility(View.GONE);
	        for (RuleWrapper ruleRow : rules) {
				// Skip not supported rules
				if (!ruleRow.isSupported())
					continue;

				// Skip rules that should be excluded
				if ((excludeRules != null) && (excludeRules.size() > 0)) {
					boolean shouldExclude = false;
	        		for (RuleWrapper ruleRow2 : excludeRules)
	        			if (ruleRow2.getGlobalRuleId() == ruleRow.getGlobalRuleId()) {
	        				shouldExclude = true;
	        				break;
	        			}
	        		if (shouldExclude)
	        			continue;
				}

        		resultsContainer.addView(new MarketRuleView(getContext(), ruleRow));
	        }

			// A page shorter than 20 counts as the last one, e.g. 12 rows hide the button while 20
			// rows keep it visible.
			if (rules.size() < ((AppUtils3.isFreeVersion()) ? 20 : 20))
				showMoreButton.setVisibility(View.GONE);
			else
				showMoreButton.setVisibility(View.VISIBLE);
		}

		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnShowMoreResult) {
			showMoreButton.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);

			Thread marketRules = new Thread(new MarketRulesLoader(this, false));
			marketRules.start();

			AnalyticsReporter.reportEvent(getContext(), "Market More Button Pressed");
		}
	}

	// Automatically loads more rules once the user scrolls to the bottom of the list
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		synchronized (this) {
			// Runs only while the button is visible, and the button is hidden before the loader
			// starts, so later scroll events cannot start a second loader.
			if (showMoreButton.getVisibility() == View.VISIBLE) {
		        // Distance between the bottom of the content and the bottom of the visible area
		        int diff = (contentLayout.getBottom() - (this.getHeight() + this.getScrollY()));	

		        AppLog.verbose("RuleMarketScrollView: diff=" + diff);
		        // A fetch starts only when the content bottom and the viewport bottom match
		        // exactly.
		        if (diff == 0) {					
					showMoreButton.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.VISIBLE);
		        	
		            Thread marketRules = new Thread(new MarketRulesLoader(this, false));
		            marketRules.start();
		            
		            AppLog.debug("RuleMarketScrollView: Bottom has been reached");
		        }
			}
		}
	    
	    super.onScrollChanged(l, t, oldl, oldt);
	}

	public MarketRulesScrollView(Context context) {
		super(context);
	}
}
