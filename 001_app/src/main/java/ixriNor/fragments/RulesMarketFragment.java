/*
 * Shows the rules market as four tabs: three MarketRulesListFragment lists (top, latest and most
 * downloaded) plus a RuleRecommendationsFragment, under a header with account details and score. A
 * fresh start runs a DataLoaderTask. After a restore, pages the pager made before are reused and
 * the header is refilled from saved state. While started, the fragment listens on the EventBus to
 * reload pages after a rule removal, to swap the pager for a no-network layout and to update the
 * header score. The menu opens search and user details and toggles a stored language filter that
 * reloads the pages.
 */
package ixriNor.fragments;

import DorneRio.Market.MarketHeaderView;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import ixriNor.mainPackage.MarketSearchActivity;
import ixriNor.mainPackage.UserDetailsActivity;

import app.automation.ui.CallbackFragment;
import app.automation.ui.BaseRestoreFragment;
import app.automation.ui.ActionClickListener;
import app.automation.ui.RuleRecommendationsFragment;
import app.automation.ui.ActivityResultHandler;
import app.automation.ui.DataLoaderTask;
import app.automation.ui.TabPagerAdapter;

import com.google.android.material.tabs.TabLayout;

import events.MarketRuleRemovedEvent;
import events.NoNetworkEvent;
import events.LocationEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.core.AppLog;
import app.core.RulesMarketServices;
import app.core.AppUtils;

import app.requests.ActivityResultHelper;

import hint.HintInfo;

import org.greenrobot.eventbus.ThreadMode;

public class RulesMarketFragment extends CallbackFragment
{
    /**
     * Views looked up in onViewCreated and null before it.
     */
    public MarketHeaderView headerView;
    public LinearLayout noNetworkLayout;
    public ViewPager marketViewPager;
    public TabLayout marketTabLayout;
    /**
     * Built in onViewCreated, which runs before onStart registers for events, so the handlers use
     * it without a null check.
     */
    public TabPagerAdapter pagerAdapter;
    public Button reloadButton;
	/**
	 * Anchor view under which onResume shows the language-filter tooltip.
	 */
	public View languageFilterAnchor;

    // ==============================================
    // Methods	
	
	public final void refreshPageItems()
	{
		// Reloads only pages currently added to the fragment manager; every page is cast to
		// BaseRestoreFragment, so each page type must extend it.
		for( int i=0; i<pagerAdapter.getCount(); i++ )
		{
			BaseRestoreFragment restoreFragment = (BaseRestoreFragment)pagerAdapter.getItem(i);
			if( restoreFragment.isAdded() )
				restoreFragment.reload();
		}
		
	}
	
	// ==============================================
	// Event handlers

	@SuppressWarnings("UnusedDeclaration")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMarketRuleRemoved(MarketRuleRemovedEvent event)
	{
		AppLog.debug("RulesMarketFragment.onEventMarketRuleRemoved() called with: event = [" + event + "]");

		// If one rule was removed (and not all of them when performing a logged out)
		if( event.ruleId > -1 )
		{
			for( int i = 0; i < pagerAdapter.getCount(); i++ )
			{
				// The same reload as refreshPageItems, done only for a single removal.
				if( ((BaseRestoreFragment) pagerAdapter.getItem(i)).isAdded() ) ((BaseRestoreFragment) pagerAdapter.getItem(i)).reload();
			}
		}

	}


	@SuppressWarnings("UnusedDeclaration")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventNoNetwork(NoNetworkEvent event)
	{
		AppLog.debug("RulesMarketFragment.onEventNoNetwork() called with: event = [" + event + "]");
		noNetworkLayout.setVisibility(View.VISIBLE);
		marketViewPager.setVisibility(View.GONE);
	}


	@SuppressWarnings("UnusedDeclaration")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventRefreshMarketScore(LocationEvent event)
	{
		AppLog.debug("RulesMarketFragment.onEventRefreshMarketScore() called with: event = [" + event + "]");
		if( headerView != null )
			headerView.setPoints(event.score);
	}


	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState)
	{
		// 1 selects the second tab, latest rules, when there is no saved state.
		int currentFragmentIndex = 1;		// Default tab to select

        headerView = view.findViewById(R.id.viewMarketHeader);
        noNetworkLayout = view.findViewById(R.id.layoutNoNetworkConnection);
        marketViewPager = view.findViewById(R.id.pagerMarketRulesList);
		marketTabLayout = view.findViewById(R.id.sliderRulesMarket);
		reloadButton = view.findViewById(R.id.btnReloadMainScreen);
		languageFilterAnchor = view.findViewById(R.id.viewDummyAnchorViewToShowLanguageFilterTooltip);

		// Starts hidden; onEventNoNetwork is what shows it and hides the pager.
		noNetworkLayout.setVisibility(View.GONE);

        ArrayList<Fragment> marketListFragments;
            // Pages are always built fresh in one fixed order, and on a restore some are replaced
            // below. Each list's title comes from the market_slider_names array indexed by its
            // mode's ordinal, and is left unset when there is no context.
            marketListFragments = new ArrayList<>();
            MarketRulesListFragment marketRulesListFragment = new MarketRulesListFragment();
            Context context = getContext();
            marketRulesListFragment.rulesListMode = MarketRulesListFragment.MarketRulesListMode.TopRules;
            if( context != null )
                marketRulesListFragment.tabTitle = context.getResources().getStringArray(R.array.market_slider_names)[marketRulesListFragment.rulesListMode.ordinal()];
            marketListFragments.add(marketRulesListFragment);

            marketRulesListFragment = new MarketRulesListFragment();
            context = getContext();
            marketRulesListFragment.rulesListMode = MarketRulesListFragment.MarketRulesListMode.LastestRules;
            if( context != null )
                marketRulesListFragment.tabTitle = context.getResources().getStringArray(R.array.market_slider_names)[marketRulesListFragment.rulesListMode.ordinal()];
            marketListFragments.add(marketRulesListFragment);

            marketRulesListFragment = new MarketRulesListFragment();
            context = getContext();
            marketRulesListFragment.rulesListMode = MarketRulesListFragment.MarketRulesListMode.MostDownloaded;
            if( context != null )
                marketRulesListFragment.tabTitle = context.getResources().getStringArray(R.array.market_slider_names)[marketRulesListFragment.rulesListMode.ordinal()];
            marketListFragments.add(marketRulesListFragment);

            marketListFragments.add(new RuleRecommendationsFragment());

		if (savedInstanceState == null)
		{
            // Only a fresh start runs the loader task; a restored fragment keeps the pages and
            // header it had.
            new DataLoaderTask(this, 0).execute(new Void[0]);
		}
		else
		{
            currentFragmentIndex = savedInstanceState.getInt("CurrentFragmentIndex", 1);
            // A page the pager made before keeps its place; one it never made stays the new one.
            for (int i = 0; i < marketListFragments.size(); i++) {
                // The tag follows the format FragmentPagerAdapter uses for its pages
                // (android:switcher: plus pager id and position), so page i is matched to the
                // fragment made for position i.
                Fragment savedFragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pagerMarketRulesList + ":" + i);
                if (savedFragment != null) marketListFragments.set(i, savedFragment);
            }

            // -1 marks a missing score; the header is filled and shown only when score, email and
            // nickname were all saved, which onSaveInstanceState does together whenever the header
            // exists.
            int restoredHeaderScore = savedInstanceState.getInt("header_score", -1);
            String restoredHeaderEmail = savedInstanceState.getString("header_email");
            String restoredHeaderNickname = savedInstanceState.getString("header_nickname");
            if (restoredHeaderScore != -1 && restoredHeaderEmail != null && restoredHeaderNickname != null) {
                headerView.setAccountInfo(restoredHeaderScore, restoredHeaderEmail, restoredHeaderNickname);
                headerView.setVisibility(View.VISIBLE);
            }
		}
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), marketListFragments);
        marketViewPager.setAdapter(pagerAdapter);
		// ViewPager treats a limit below 1 as its default of 1, so neighbouring pages are still
		// kept.
		marketViewPager.setOffscreenPageLimit(0);
		marketViewPager.setCurrentItem(currentFragmentIndex);
        marketTabLayout.setupWithViewPager(marketViewPager);

		// Reload-button clicks go to an ActionClickListener bound to this fragment with code 1.
		reloadButton.setOnClickListener(new ActionClickListener(this, 1));

		// Enables onCreateOptionsMenu; here it is called at the end of view setup.
		setHasOptionsMenu(true);
	}


	@Override
  	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
  	    return inflater.inflate(R.layout.frag_rules_market, container, false);
	}

	
	@Override
	public final void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Read back in onViewCreated together with the header fields below.
		outState.putInt("CurrentFragmentIndex", marketViewPager.getCurrentItem());

        if( headerView != null )
        {
            int score = headerView.points;
            outState.putInt("header_score", score);
            outState.putString("header_email", headerView.accountId);
            outState.putString("header_nickname", headerView.accountName);
        }
	}

	
	@Override
	public final void onStart()
	{
        super.onStart();
		EventBus.getDefault().register(this);
	}
	

	@Override
	public final void onStop()
	{
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	// ===========================
	// Menus

	@Override
	public final void onCreateOptionsMenu (Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.menu_rules_market, menu);

		// Check language filter menu item by default
		MenuItem languageFilterMenuItem = menu.findItem(R.id.menu_item_market_language_filter);
		// The language filter counts as on when never set; onResume uses the same default.
		languageFilterMenuItem.setChecked((boolean)AppUtils.getPref(getContext(), "SettingsCollection", getString(R.string.setting_filter_market_rules_by_language), Boolean.TRUE));
	}


	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		if( item.getItemId() == R.id.menu_item_market_search )
		{
			Intent searchIntent = new Intent(getContext(), MarketSearchActivity.class);
			startActivity(searchIntent);
		}

		else if( item.getItemId() == R.id.menu_item_market_user_details )
		{
			// Start activity, and mark result for post processing
			int resultToken = ActivityResultHelper.addHandler(new ActivityResultHandler(this, 1));

			Intent userDetailsIntent = new Intent(getContext(), UserDetailsActivity.class);
			startActivityForResult(userDetailsIntent, resultToken);
		}
		else if( item.getItemId() == R.id.menu_item_market_language_filter )
		{
			// Toggle menu item checked status
			item.setChecked(!item.isChecked());
            // Stored after the toggle so the preference matches the new checked state, then added
            // pages reload with it.
            AppUtils.setPref(getContext(), "SettingsCollection", getString(R.string.setting_filter_market_rules_by_language), item.isChecked());
			refreshPageItems();
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	public final void onResume()
	{
		super.onResume();

		// Show hint for language filter
		boolean languageFilterSet = (boolean)AppUtils.getPref(getContext(), "SettingsCollection", getString(R.string.setting_filter_market_rules_by_language), Boolean.TRUE);
		if( languageFilterSet )
		{
			boolean showTooltip = !(boolean)AppUtils.getPref(getContext(), "SettingsCollection", getString(R.string.setting_filter_market_rules_by_language_tooltip_shown), Boolean.FALSE);
			if( showTooltip )
			{
				String hintTitle = getString(R.string.menu_item_rules_market_language_filter);
				String hintText = getString(R.string.rules_market_language_filter_tooltip);
				HintInfo hintInfo = new HintInfo(0);
				hintInfo.title = hintTitle;
				hintInfo.message = hintText;
				hintInfo.delay = 2000;
				hintInfo.actions = null;
				hintInfo.dismissListener = null;
				hintInfo.show(languageFilterAnchor);

				AppUtils.setPref(getContext(), "SettingsCollection", getString(R.string.setting_filter_market_rules_by_language_tooltip_shown), Boolean.TRUE);
			}
		}
	}


	@Override
		public final void onActivityResult(int requestCode, int resultCode, Intent resultData)
		{
			super.onActivityResult(requestCode, resultCode, resultData);
			// Every result goes to the market service whatever its result code.
			RulesMarketServices.handleMarketActivityResult(getContext(), requestCode, resultData, resultCode);

		}

}
