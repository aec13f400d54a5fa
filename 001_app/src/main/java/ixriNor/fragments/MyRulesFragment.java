/*
 * Shows the user's rules in a tabbed pager of RulesListFragment pages: all, active, inactive (only
 * while the active-period feature is unlocked) and disabled. Pages get this fragment as listener,
 * host and callback, either when made in createRulesListFragment or when re-attached after a
 * restore in onViewCreated. A rule returned through onActivityResult is parsed and stored in
 * RulesManagerNew. addRuleToLists then places it into every page with a live view and ends with
 * reloadRules, which refreshes the tab titles. While started, the fragment is on the EventBus, so
 * a RefreshRulesEvent repopulates all pages; the options menu shares rules, exports them to CSV
 * and changes the sort order shared by all pages.
 */
package ixriNor.fragments;

import DorneRio.BaseClasses.Rule;
import DorneRio.Services.LogServices;
import DorneRio.Services.VersionConfig;
import DorneRio.Views.AutoFitTabLayout;
import DorneRio.mainPackage.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ixriNor.mainPackage.RulesManagerNew;

import app.automation.ui.ActionClickListener;
import app.automation.ui.CallbackFragment;
import app.automation.ui.DeferredAction;
import app.automation.ui.DialogDismissListener;
import app.automation.ui.Marker;
import app.automation.ui.TabPagerAdapter;
import app.automation.ui.TabSelectionListener;

import app.data.ActivePeriod;
import app.data.BaseTrigger;
import app.data.TimeInterval;
import app.data.RuleActionCallback;

import app.listeners.DialogClickListener;

import app.core.AnalyticsReporter;
import app.core.AppLog;
import app.core.AppUtils2;
import app.core.AppHelpers;
import app.core.RateAppDialog;
import app.core.AppUtils;
import app.core.AppUtils3;

import app.market.MultiChoiceListener;

import app.requests.ActivityResultHelper;

import app.ui.RuleListFragmentHost;
import app.ui.RulesListAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import events.RefreshRulesEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Frag full of rules
 */
public class MyRulesFragment extends CallbackFragment implements RuleListFragmentHost, Marker, RuleActionCallback
{
	/**
	 * Built in onViewCreated and null until then, which is why the methods that walk the pages
	 * check it first.
	 */
	public TabPagerAdapter pagerAdapter;
	/**
	 * Tab strip bound to rulesViewPager; updateTabTitles writes each page's title into the tab its
	 * mode maps to, not the tab at its pager position.
	 */
	public AutoFitTabLayout rulesTabLayout;

	// ==============================
	// Methods

	@Override
	public final View getContentView()
		{ return fabButton; }


	/**
	 * Creates one list page for the given mode and wires it back to this fragment as listener
	 * (through a weak reference), host and callback. The sort order comes from the stored
	 * preference as an enum index with default 0, and values()[index] is used directly, so the
	 * stored value must stay within SortListMethod's range.
	 */
	public final RulesListFragment createRulesListFragment(RulesListFragment.RulesListMode mode)
	{
		RulesListFragment listFragment = new RulesListFragment();
		int sortMethodIndex = (int)AppUtils.getPref(getContext(), "SettingsCollection", AppHelpers.getStringResource(R.string.setting_rules_sort_method), 0);
		RulesListAdapter.SortListMethod sortMethod = RulesListAdapter.SortListMethod.values()[sortMethodIndex];
		listFragment.listenerRef = new WeakReference<>(this);
		listFragment.listHost = this;
		listFragment.adapter = this;
		listFragment.listMode = mode;
		listFragment.sortMethod = sortMethod;
		// Set only after every field above is filled in; the page has no view yet, so the rootView
		// logged next is null for a newly constructed fragment.
		listFragment.initialized = true;
		AppLog.verbose("RulesListFragment (" + listFragment + ") initialized {RulesListMode=" + mode + ", rootView=" + listFragment.getView() + "}");
		return listFragment;
	}

	
	/**
	 * Loads rules from the database through RulesManagerNew, passing a DeferredAction bound to
	 * this fragment; tab titles are redrawn only when the load call returns true.
	 */
	public final void reloadRules()
	{
		boolean rulesReloaded = RulesManagerNew.loadRulesFromDB(getContext(), false, new DeferredAction(this, 1));
		if( rulesReloaded )
			updateTabTitles();
	}
	
	
	/**
	 * The tab index comes from the page's mode: AllRules goes to 0 and ActiveRules to 1. When the
	 * active-period feature is locked, no Inactive page exists and every other mode lands on 2.
	 * When it is unlocked, InactiveRules is 2 and DisabledRules 3. For example, a locked build
	 * with three pages puts the disabled page's title on tab 2.
	 */
	public final void updateTabTitles()
	{
		if(pagerAdapter != null )
		{
			for( int i=0; i<pagerAdapter.getCount(); i++ )
			{
				RulesListFragment rulesFragment = (RulesListFragment)pagerAdapter.getItem(i);
				if( rulesFragment != null )
				{
					int curSlideIndex;
					
					if( rulesFragment.listMode == RulesListFragment.RulesListMode.AllRules )
						curSlideIndex = 0;
					else if( rulesFragment.listMode == RulesListFragment.RulesListMode.ActiveRules )
						curSlideIndex = 1;
					else if( rulesFragment.listMode == RulesListFragment.RulesListMode.InactiveRules ||
							 AppUtils3.isFeatureLocked(VersionConfig.LockedFeature.RuleActivePeriod) )
						curSlideIndex = 2;
					else
						curSlideIndex = 3;
					
					
					// getTabAt returns null for an index past the last tab, so such a page is
					// skipped instead of renamed.
					TabLayout.Tab tab = rulesTabLayout.getTabAt(curSlideIndex);
					if( tab != null )
						tab.setText(rulesFragment.getTitle(curSlideIndex));
				}
			}
			
		}

	}


	/**
	 * Puts a new or edited rule into every page whose view exists, then reloads rules so tab
	 * titles follow. An older copy with the same ruleId is removed first, so a rule never appears
	 * twice in a list. It is re-added only if that page's filter accepts it, which lets an edit
	 * move a rule from one tab to another.
	 */
	public final void addRuleToLists(Rule rule)
	{
		if( pagerAdapter != null )
		{
			for( int i=0; i<pagerAdapter.getCount(); i++ )
			{
				RulesListFragment rulesFragment = (RulesListFragment)pagerAdapter.getItem(i);
				if( rulesFragment.getView() != null )		// Can be null for fragments not currently in view
				{
					RulesListAdapter rulesAdapter = (RulesListAdapter)rulesFragment.rulesRecyclerView.getAdapter();
					if( rulesAdapter != null )
					{
						boolean shouldAdd = false;
						
						// if rule is already in this list (by ID)
						int existingRulePos = rulesAdapter.indexOfRuleId(rule.ruleId);
						// indexOfRuleId gives -1 when absent; any other position means a stale
						// copy is shown, so the list changes even if the rule no longer passes the
						// filter.
						if( existingRulePos > -1 )
						{
							// Remove the previous rule from the list
							rulesAdapter.removeRule(existingRulePos);
							shouldAdd = true;
						}
						
						// Check if current filtered list should contain this rule
						if( rulesFragment.isRuleVisible(rule) )
						{
							// Add rule to list and Sort the list
							List adapterRules = rulesAdapter.rules;
							// Appended to the adapter's own list and sorted in place, so the rule
							// ends where the active comparator puts it; without a comparator it
							// stays last and only a warning is logged.
							adapterRules.add(rule);
							Comparator comparator = rulesAdapter.comparator;
							if( comparator != null )
								Collections.sort(adapterRules, comparator);
							else
								AppLog.log(LogServices.LogSeverity.Warning, "RulesListAdapter sort called when no comparator is set");

							// Finds where sorting placed the rule by matching ruleId: sorting by
							// name a list of A and B plus a new rule C leaves it at index 2, and
							// the insertion is reported there.
							for( int newPos = 0; newPos < adapterRules.size(); newPos++ )
							{
								if( ((Rule)adapterRules.get(newPos)).ruleId.equals(rule.ruleId) )
								{
									rulesAdapter.notifyItemInserted(newPos);
									break;
								}
							}
							shouldAdd = true;
						}
						
						if( shouldAdd )
						{
							// Reached whenever the list changed, by removal, insertion or both.
							rulesAdapter.notifyDataSetChanged();
			
							// This will redraw (invalidate) Rule listView.
							rulesFragment.rulesRecyclerView.requestLayout();
	
	                        // Update visibility of current adapter items, in case there were not items before,
							// i.e.: "No Rules" label in center of screen is no longer sensible
							rulesFragment.updateVisibility();
						}
					}
				}
			}

		}

		// Runs even when no page was touched, so rules and tab titles are reloaded after every
		// add.
		reloadRules();
	}

	// ==============================
	// Event Handlers

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Required for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
	}


	/**
	 * Only RESULT_OK results are handled. Request code 2 carries a newly created rule as JSON
	 * under the rule_data extra, and any other code goes to ActivityResultHelper.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent resultData)
	{

		AppLog.debug("MyRulesFragment.onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], resultData = [" + resultData + "]");

		super.onActivityResult(requestCode, resultCode, resultData);

		if( Activity.RESULT_OK == resultCode )
		{
			switch(requestCode)
			{
				case 2:
					BaseTrigger triggerInstance;
					BaseTrigger actionInstance;
					String triggerName;
					String actionName;
					Rule newRule = null;

					// Add new created rule
					try
					{
						// A null resultData throws here, and so does anything thrown by parsing or
						// adding; the catch below logs it and clears newRule, so the list step is
						// skipped.
						String ruleJson = resultData.getStringExtra("rule_data");
						newRule = Rule.fromJson(ruleJson);
						if( newRule != null )
						{
							triggerInstance = newRule.trigger;
							triggerName = triggerInstance.getInternalName();
							actionInstance = newRule.action;
							actionName = actionInstance.getInternalName();
	
							// Stored before the toast, analytics event and rate dialog, so those
							// run only after the add call returned.
							RulesManagerNew.addRule(newRule);
							AppHelpers.showToast(getContext(), R.string.msg_rule_saved);
	
	
						
							// App event log
							AnalyticsReporter.reportEvent(getContext(), "Rule Saved - New", new String[] {
									  "Trigger Name", triggerName,
									  "Action Name", actionName,
									  "Trigger-Action Pair", triggerName + '-' + actionName });
	
							RateAppDialog.showRateDialog(getActivity(), false);
						}
					}
					catch( Exception e )
					{
						AppLog.log(LogServices.LogSeverity.Error,"Error adding rule to configuration", e);
						newRule = null;
					}
	
					// Add rule to lists
					if( newRule != null )
					{
						// Reached only when the try block finished without an exception, because
						// the catch clears newRule; the creation log entry is written before the
						// rule is placed into the pages.
						String ruleSource = getString(R.string.rule_log_rule_created);
						newRule.addRuleLogRecord(ruleSource, getContext(), false, Color.GREEN);
						addRuleToLists(newRule);
					}
	
					break;
				default:
					// Let app handle these events
					ActivityResultHelper.handleActivityResult(requestCode, resultCode, resultData);
				break;
			}

		}
	}


	@Override
 	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
 	    return inflater.inflate(R.layout.frag_my_rules, container, false);
	}

	
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		// set the UI elements
		rulesTabLayout = view.findViewById(R.id.sliderMyRules);

		// currentItem defaults to 1, the Active tab, on a fresh start.
		rulesViewPager = view.findViewById(R.id.pagerRulesList);
		int currentItem = 1;

        ArrayList<Fragment> rulesListFragments;
		// On a fresh start pages are built in tab order, giving four pages, or three when the
		// active-period feature is locked.
		if (savedInstanceState == null)
		{
            rulesListFragments = new ArrayList<>();
            rulesListFragments.add(createRulesListFragment(RulesListFragment.RulesListMode.AllRules));

            rulesListFragments.add(createRulesListFragment(RulesListFragment.RulesListMode.ActiveRules));

            if( !AppUtils3.isFeatureLocked(VersionConfig.LockedFeature.RuleActivePeriod) )
            {
                rulesListFragments.add(createRulesListFragment(RulesListFragment.RulesListMode.InactiveRules));
            }

            rulesListFragments.add(createRulesListFragment(RulesListFragment.RulesListMode.DisabledRules));
		}
		else
		{
			// On a restore, the child FragmentManager already holds the pages, so they are reused
			// instead of rebuilt. Child fragments of other types are skipped, and each kept page
			// has its links back to this fragment set again.
			currentItem = savedInstanceState.getInt("CurrentFragmentIndex", 1);
            List<Fragment> savedFragments = new ArrayList<>(getChildFragmentManager().getFragments());
            // Pages come back in the order the pager made them; its tags end in their positions.
            Collections.sort(savedFragments, (first, second) -> String.valueOf(first.getTag()).compareTo(String.valueOf(second.getTag())));
            rulesListFragments = new ArrayList<>();
            for( Fragment savedFragment : savedFragments )
            {
                if( !(savedFragment instanceof RulesListFragment) )
                    continue;
                // Reinitialize listeners
                RulesListFragment rulesFragment = (RulesListFragment)savedFragment;
                rulesListFragments.add(rulesFragment);
                rulesFragment.listenerRef = new WeakReference<>(this);
                rulesFragment.listHost = this;
                rulesFragment.adapter = this;
            }

		}

		// Setup the adapter
		pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), rulesListFragments);
		// setupWithViewPager takes its tabs from the pager's adapter, so the adapter must be set
		// first.
		rulesViewPager.setAdapter(pagerAdapter);
		rulesTabLayout.setupWithViewPager(rulesViewPager);
		rulesTabLayout.addOnTabSelectedListener(new TabSelectionListener(this));

		// Move to current item after all elements were set
		rulesViewPager.setCurrentItem(currentItem);

		// Keeps every page alive from any position: with four pages the limit is 3, with three it
		// is 2. This keeps each page's view available to addRuleToLists and the sort handler.
		rulesViewPager.setOffscreenPageLimit(Math.max(1, rulesListFragments.size()-1));

		this.fabButton = view.findViewById(R.id.fab);
		// Floating-button clicks go to an ActionClickListener bound to this fragment with code 0.
		this.fabButton.setOnClickListener(new ActionClickListener(this, 0));
	}


    /**
     * Delivered on the main thread while the fragment is started; every page repopulates its
     * rules, then reloadRules reloads from the database and refreshes tab titles.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRefreshRules(RefreshRulesEvent event) {
        AppLog.debug("MyRulesFragment.onEventRefreshRules() called with: event = [" + event + "]");

		if(pagerAdapter != null )
		{
			for( int i=0; i<pagerAdapter.getCount(); i++ )
			{
				RulesListFragment rulesFragment = (RulesListFragment) pagerAdapter.getItem(i);
				rulesFragment.populateRules();
			}
		}

		reloadRules();
    }

	
	// ==============================
	// Menus etc

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
	    inflater.inflate(R.menu.menu_rules_list, menu); 

		// Checks the menu item for the stored sort index 0 to 3; any other value leaves every sort
		// item unchecked.
		int sortMethodIndex = (int)AppUtils.getPref(getContext(), "SettingsCollection", AppHelpers.getStringResource(R.string.setting_rules_sort_method), 0);
		MenuItem sortMethodMenuItem = null;
		if( sortMethodIndex == 0 )
			sortMethodMenuItem = menu.findItem(R.id.menu_item_sort_rules_by_name);
		else if( 1 == sortMethodIndex )
			sortMethodMenuItem = menu.findItem(R.id.menu_item_sort_rules_by_trigger_type);
		else if( 2 == sortMethodIndex )
			sortMethodMenuItem = menu.findItem(R.id.menu_item_sort_rules_by_action_type);
		else if( 3 == sortMethodIndex )
			sortMethodMenuItem = menu.findItem(R.id.menu_item_sort_rules_by_create_time);

		if( AppUtils3.isRuleSharingHidden() )
		{
			MenuItem shareRulesMenuItem = menu.findItem(R.id.menu_item_share_rules);
			shareRulesMenuItem.setVisible(false);
		}

		if( sortMethodMenuItem != null )
			sortMethodMenuItem.setChecked(true);

	}


	/**
	 * Handles sharing, CSV export and sorting; every path returns the superclass result.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{

		int id = item.getItemId();

		if( id == R.id.menu_item_share_rules )
		{
			Context context = getContext();

			if(RulesManagerNew.numOfRules() > 0 )
			{
				// Show a list of rules in dialog where user can select
				final ArrayList<Rule> rules = RulesManagerNew.getRules();
				// Both arrays follow the rule list's order; every rule starts checked and disabled
				// rules get a prefix on their label. The same checked array is passed to the
				// multi-choice listener and to the OK handler.
				final String[] ruleNames = new String[rules.size()];
				final boolean[] checkedRules = new boolean[rules.size()];

				for( int i = 0; i < rules.size(); i ++ )
				{
					Rule rule = rules.get(i);
					checkedRules[i] = true;
					ruleNames[i] = rule.description;
					if( !rule.enabled )
						ruleNames[i] = AppHelpers.getStringResource(R.string.disabled_rule_name_prefix) + " " + ruleNames[i];
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.select_rules_to_share);
				builder.setMultiChoiceItems(ruleNames, checkedRules, new MultiChoiceListener(checkedRules, 1));
				builder.setPositiveButton(R.string.dialog_response_ok, new DialogClickListener(checkedRules, rules, context));
				builder.setNegativeButton(R.string.dialog_response_cancel, new DialogDismissListener(9));
				AlertDialog dialog = builder.create();
				dialog.show();
			}
			else
				AppHelpers.showInfoDialog(context, R.string.no_rules_to_share);
		}
		else if( item.getItemId() == R.id.menu_item_export_to_csv )
		{
			ArrayList<Rule> rules = RulesManagerNew.getRules();
    		if( rules != null )
    		{
				// Create header values
				ArrayList<String> headers = new ArrayList<>();
				headers.add(getString(R.string.export_rules_to_csv_header_rule_desc));
				headers.add(getString(R.string.export_rules_to_csv_header_trigger));
				headers.add(getString(R.string.export_rules_to_csv_header_action));
				headers.add(getString(R.string.export_rules_to_csv_header_enabled));
				headers.add(getString(R.string.export_rules_to_csv_header_delayed_execution));
				// The active-hours column exists only while the feature is unlocked; each row
				// checks the same condition, so it has as many cells as there are headers, five or
				// six.
				if( !AppUtils3.isFeatureLocked(VersionConfig.LockedFeature.RuleActivePeriod) )
					headers.add(getString(R.string.export_rules_to_csv_header_active_hours));

				// Get list of data lines (sorted by headers)
				ArrayList<ArrayList<String>> dataLines = new ArrayList<>();
    			for( Rule rule : rules )
    			{
    				ArrayList<String> dataLine = new ArrayList<>();
    				dataLine.add(rule.description);
    				BaseTrigger trigger = rule.trigger;
    				dataLine.add("[" + trigger.getDescription() + "]: " + trigger.getDisplayName());
    				BaseTrigger action = rule.action;
					dataLine.add("[" + action.getDescription() + "]: " + action.getDisplayName());
					dataLine.add(Boolean.toString(rule.enabled));
					TimeInterval delayExecution = rule.delayExecution;
					// Empty cells keep later columns aligned when a rule has no delay or no active
					// period.
					if( delayExecution != null )
					    dataLine.add(delayExecution.getDisplayString());
					else
					    dataLine.add("");
					if( !AppUtils3.isFeatureLocked(VersionConfig.LockedFeature.RuleActivePeriod) )
					{
						ActivePeriod activePeriod = rule.activePeriod;
						if (activePeriod != null)
							dataLine.add(activePeriod.getDescription());
						else
							dataLine.add("");
					}
    				dataLines.add(dataLine);
    			}
				// exportToCsv returns the written path, or null, and that choice picks the success
				// or failure toast.
				String fullPath = AppUtils2.exportToCsv(getActivity(), "rules", headers, dataLines);
				if( fullPath != null )
					AppHelpers.showToastMessage(getContext(), String.format(getString(R.string.rules_export_success), fullPath), false);
				else
					AppHelpers.showToast(getContext(), R.string.rules_export_failed);
    		}
		}

		else if( item.getGroupId() == R.id.menu_item_group_sort_rules )
		{
			RulesListAdapter.SortListMethod sortMethod = null;

			if( item.getItemId() == R.id.menu_item_sort_rules_by_name )
				sortMethod = RulesListAdapter.SortListMethod.RuleName;
			else if( item.getItemId() == R.id.menu_item_sort_rules_by_create_time )
				sortMethod = RulesListAdapter.SortListMethod.RuleCreationOrder;
			else if( item.getItemId() == R.id.menu_item_sort_rules_by_trigger_type )
				sortMethod = RulesListAdapter.SortListMethod.TriggerType;
			else if( item.getItemId() == R.id.menu_item_sort_rules_by_action_type )
				sortMethod = RulesListAdapter.SortListMethod.ActionType;

			// The enum's ordinal is stored as the sort preference, the same index
			// createRulesListFragment and onCreateOptionsMenu read back.
			AppUtils.setPref(getContext(), "SettingsCollection", AppHelpers.getStringResource(R.string.setting_rules_sort_method), sortMethod.ordinal());
			item.setChecked(true);					// Set checked property for selected menu item

			if(pagerAdapter != null )
			{
				for( int i=0; i<pagerAdapter.getCount(); i++ )
				{
					RulesListFragment rulesFragment = (RulesListFragment) pagerAdapter.getItem(i);
					// Every page remembers the new order; only pages with a live view are
					// re-sorted now.
					rulesFragment.sortMethod = sortMethod;
					
					// if fragment is currently visible
					if( rulesFragment.getView() != null )
					{
						RulesListAdapter adapter = (RulesListAdapter) rulesFragment.rulesRecyclerView.getAdapter();
						if( adapter != null )
							adapter.sortRules(sortMethod);
					}
				}
			}

		}

		return super.onOptionsItemSelected(item);
	}


    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
	    super.onSaveInstanceState(outState);

	    try
	    {
		    // Read back in onViewCreated. Any exception, for example when rulesViewPager was never
		    // assigned, is logged instead of thrown.
		    outState.putInt("CurrentFragmentIndex", rulesViewPager.getCurrentItem());
	    }
	    catch( Exception e )
	    {
		    AppLog.log(LogServices.LogSeverity.Warning, "Error saving MyRulesFragment state", e);
	    }
    }


	@Override
	public final void onStart()
	{
		super.onStart();
		// Paired with unregister in onStop, so events arrive only while started; rules are
		// reloaded each time the fragment starts.
		EventBus.getDefault().register(this);

		// Load rules
		reloadRules();
	}


	@Override
	public final void onStop()
	{
		EventBus.getDefault().unregister(this);
		super.onStop();
	}




	/**
	 * Set in onViewCreated; its position is saved by onSaveInstanceState.
	 */
	public DorneRioViewPager rulesViewPager;
	/**
	 * Set in onViewCreated and returned by getContentView.
	 */
	public FloatingActionButton fabButton;
}
