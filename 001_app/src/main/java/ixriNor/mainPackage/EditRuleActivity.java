/*
 * Hosts a three-page editor for one automation rule: page 0 edits the trigger, page 1 the action
 * and page 2 the rule details, all inside a ViewPager whose current tab is mirrored by an
 * EditRuleSlider. onCreate builds the pages from a JSON rule in the launching intent, from a saved
 * bundle, or empty for a new rule, and onSaveInstanceState writes the same bundle keys that
 * ruleFromBundle reads back. saveRule checks each page in turn and jumps to the failing page, then
 * checks for cyclic rules and runtime permissions before it returns the rule as JSON through
 * setResult. A stack of visited page indexes drives back navigation, and recursive walks of the
 * view tree pass intents and pause/resume events to IntentListener views.
 */
package ixriNor.mainPackage;

import DorneRio.BaseClasses.Rule;
import DorneRio.Services.LogServices;
import DorneRio.Services.PermissionsServices;
import DorneRio.Services.VersionConfig;
import DorneRio.Views.EditRuleSlider;
import DorneRio.mainPackage.R;

import app.tasks.MultiActionReceiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.automation.ui.ActionAdapter;
import app.automation.ui.EditRulePartFragment;
import app.automation.ui.RuleDetailsFragment;
import app.automation.ui.TabPagerAdapter;
import app.automation.ui.TriggerTabFragment;

import app.listeners.EditRuleAdListener;
import app.listeners.EditRuleCallback;

import app.data.ActivePeriod;
import app.data.Action;
import app.data.DataConsumer;
import app.data.IntentListener;
import app.data.SerializableData;
import app.data.TimeInterval;
import app.data.Trigger;
import app.data.TriggerInfo;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Stack;

import app.requests.ActivityResultHelper;

import app.core.AdsServices;
import app.core.AnalyticsReporter;
import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppUtils2;
import app.core.AppLog;
import app.core.PermissionsHelper;
import app.core.AppUtils3;

import app.trigger.CompositeTrigger;
import app.trigger.ManualTrigger;

/**
 * Implements DataConsumer so the page fragments can report edits through visit, and takes page
 * changes from the pager and clicks on the two summary texts.
 */
public class EditRuleActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, DataConsumer, View.OnClickListener {

	public ViewPager m_pager = null;
	public Locale m_locale = null;
	public EditRuleSlider m_slider;
	public TabPagerAdapter m_pagerAdapter = null;
	/**
	 * -1 means a new rule; any index above -1 is returned as "rule_index" and is also passed to
	 * the cyclic-rule check as the slot being edited.
	 */
	public Integer m_editedRuleIndex = -1;
	/**
	 * Enabled flag copied from the incoming rule and put unchanged into the result rule; the
	 * details page's Rule is always built with enabled set to true and is not used for this.
	 */
	public boolean m_isEnabled = true;
	/**
	 * Created in onResume and unregistered and nulled in onPause, so it exists only while the
	 * activity is in the foreground.
	 */
	public MultiActionReceiver m_receiver = null;
	/**
	 * History of visited page indexes, top being the current page; onPageSelected keeps each index
	 * at most once by moving it to the top. Example: visits 0, 1, 2 give [0, 1, 2], and one back
	 * press pops 2 and shows page 1.
	 */
	public final Stack<Integer> m_pagesSelectedStack = new Stack<Integer>();
	/**
	 * Set just before back navigation changes the page, so the resulting onPageSelected doesn't
	 * push that page onto the history again.
	 */
	public boolean m_ignoreNextSelectPageRecord = false;
	/**
	 * -1 means the editor was not opened from a recommendation; any other value makes
	 * returnRuleResult report the outcome for that index.
	 */
	public int m_fromRecommendationIndex = -1;
	/**
	 * Permissions gathered by the last saveRule run; onRequestPermissionsResult checks this same
	 * list before saving again.
	 */
	public ArrayList<String> m_requiredPermissions = null;

	@Override
	public final void visit(SerializableData object) {
		// Both summaries are redrawn from the fragments' current values, so a change on either
		// page shows at once in the slider.
		refreshTriggerSlider();
		refreshActionSlider();
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// All setup runs inside one try, so any failure logs the error and finishes the activity
		// instead of leaving a half-built editor on screen.
		try {
			super.onCreate(savedInstanceState);
			// Registered as the current activity, and the application context is cached if no
			// other screen has set it yet.
			AppContextHolder.setCurrentActivity(this);
			if (AppContextHolder.appContext == null) {
				AppContextHolder.appContext = getApplicationContext();
			}

			// The locale is applied before setContentView so the layout inflates in the chosen
			// language; m_locale keeps that language for onConfigurationChanged to compare
			// against.
			AppUtils.applyLocale(this);
			m_locale = this.getBaseContext().getResources().getConfiguration().locale;

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			setContentView(R.layout.frm_edit_rule);
			Rule ruleToEdit = null;
			// A null bundle means a fresh launch, so the rule comes from the intent; otherwise the
			// activity is being recreated and the rule comes from the saved keys.
			if (savedInstanceState == null)
			{
				String ruleStr = getIntent().getStringExtra("rule_data");
				if (ruleStr != null)
				{
					ruleToEdit = Rule.fromJson(ruleStr);
					m_editedRuleIndex = getIntent().getIntExtra("rule_index", -1);
					m_isEnabled = ruleToEdit.enabled;
					m_fromRecommendationIndex = getIntent().getIntExtra("is_from_recommendation", -1);
				}
				else
				{
					// With no rule in the intent this is a new rule, so history starts on the
					// trigger page and a back press from it exits the editor.
					m_pagesSelectedStack.push(Integer.valueOf(0));
				}
			}
			else
			{
				AppLog.verbose("savedInstanceState: " + savedInstanceState.toString());

				// Defaults for IsEnabled and EditedRuleIndex are the current field values, so a
				// missing key leaves them unchanged.
				ruleToEdit = ruleFromBundle(savedInstanceState);
				m_isEnabled = savedInstanceState.getBoolean("IsEnabled", m_isEnabled);
				m_editedRuleIndex = savedInstanceState.getInt("EditedRuleIndex", m_editedRuleIndex.intValue());

				m_fromRecommendationIndex = savedInstanceState.getInt("is_from_recommendation", -1);
			}

			Trigger trigger = null;
			Action action = null;

			if (ruleToEdit != null)
			{
				trigger = ruleToEdit.trigger;
				action = ruleToEdit.action;
			}

			// Page order is fixed: index 0, 1 and 2 are cast back to trigger, action and details
			// fragments in saveRule, onSaveInstanceState, the refresh methods and onPageSelected.
			ArrayList pages = new ArrayList();

			EditRulePartFragment triggersFragment = new TriggerTabFragment();
			// ruleArgs is null for a new rule, so the trigger page starts with nothing selected;
			// the action page below works the same way.
			triggersFragment.ruleArgs = trigger;
			triggersFragment.listener = this;
			pages.add(triggersFragment);

			EditRulePartFragment actionsFragment = new ActionAdapter();
			actionsFragment.ruleArgs = action;
			actionsFragment.listener = this;
			pages.add(actionsFragment);

			RuleDetailsFragment ruleDetailsFragment = new RuleDetailsFragment();
			ruleDetailsFragment.rule = ruleToEdit;
			pages.add(ruleDetailsFragment);

			m_pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(),
					pages);

			m_slider = (EditRuleSlider) findViewById(R.id.sliderEditRule);
			m_slider.listener = new EditRuleCallback(this);
			m_pager = (ViewPager) findViewById(R.id.pagerEditRule);
			m_pager.setAdapter(m_pagerAdapter);
			m_pager.addOnPageChangeListener(this);
			// With three pages the limit is 2, so no page leaves the pager's retained range while
			// the user moves between tabs.
			m_pager.setOffscreenPageLimit(Math.max(1, pages.size() - 1));

			// A new rule opens on the trigger tab; an existing rule opens on the details page
			// (index 2) unless the saved bundle records another page.
			if (ruleToEdit == null) {
				setTitle(R.string.new_rule);
				m_slider.showTab(EditRuleSlider.EditRuleTab.Trigger);
			} else {
				setTitle(ruleToEdit.description);
				int startPageIndex = 2;

				if (savedInstanceState != null)
				{
					startPageIndex = savedInstanceState.getInt("CurrentFragmentIndex", 2);
					// Saved indexes are appended in the order they were written, so the restored
					// stack has the same bottom-to-top history as before.
					int[] ints = savedInstanceState.getIntArray("PagesSelectedStack");
					if (ints != null)
					{
						for (int i = 0; i < ints.length; i++)
						{
							m_pagesSelectedStack.add(Integer.valueOf(ints[i]));
						}
					}
				}

				m_slider.onTabSelected(startPageIndex);
			}

			((TextView) findViewById(R.id.txtTriggerDesc))
					.setOnClickListener(this);
			((TextView) findViewById(R.id.txtActionDesc))
					.setOnClickListener(this);
			// Initial slider summaries, drawn once the pages and slider both exist.
			refreshTriggerSlider();
			refreshActionSlider();

			// The interstitial is loaded up front so exitEditor can show it when the user leaves.
			AdsServices.loadInterstitialAd(this, new EditRuleAdListener(this));
		} catch (Exception e) {
			AppLog.log(LogServices.LogSeverity.Error, "Error while creating EditRuleActivity activity", e);
			finish();
		}
	}

	/**
	 * Rebuilds a Rule from the keys written by onSaveInstanceState; a missing key leaves that part
	 * null, RuleGlobalId reads as 0 when absent, and the rule is always created enabled because
	 * the real flag is stored separately under IsEnabled.
	 */
	public static Rule ruleFromBundle(Bundle savedInstanceState)
	{
		Trigger trigger = null;
		Action action = null;
		String triggerSerialized = savedInstanceState.getString("EditedTrigger");
		if (triggerSerialized != null)
		{
			trigger = Trigger.deserialize(triggerSerialized);
		}
		String actionSerialized = savedInstanceState.getString("EditedAction");
		if (actionSerialized != null)
		{
			action = Action.deserialize(actionSerialized);
		}
		// This key must match the one written in onSaveInstanceState character for character.
		String description = savedInstanceState.getString("EditedRuleDescreption");
		String activeDetailsSerialized = null;
		ActivePeriod activeDetails = null;
		activeDetailsSerialized = savedInstanceState.getString("RuleActiveDetails");
		if (activeDetailsSerialized != null)
		{
			activeDetails = new ActivePeriod();
			// The period was saved with toString, so its toString output and deserialize must stay
			// in step; TimeInterval below works the same way.
			activeDetails.deserialize(activeDetailsSerialized);
		}
		String delayedExecutionSerialized = null;
		TimeInterval delayExecution = null;
		delayedExecutionSerialized = savedInstanceState.getString("RuleDelayedExecution");
		Trigger stopTrigger = null;
		if (delayedExecutionSerialized != null)
		{
			delayExecution = new TimeInterval();
			delayExecution.deserialize(delayedExecutionSerialized);
			// The cancel trigger is read only when a delay exists, mirroring the save side, which
			// writes it only under that condition.
			String stopTriggerSerialized = savedInstanceState.getString("RuleDelayedExecutionTrigger");
			if (stopTriggerSerialized != null)
			{
				stopTrigger = Trigger.deserialize(stopTriggerSerialized);
			}
		}
		String id = savedInstanceState.getString("Ruleid");

		// ShowPopup is looked up by the enum constant name that onSaveInstanceState stored with
		// toString.
		return new Rule(trigger, action, description, true, id, delayExecution, activeDetails, stopTrigger, Long.valueOf(savedInstanceState.getLong("RuleGlobalId")), Rule.ShowPopupSetting.valueOf(savedInstanceState.getString("ShowPopup")));
	}

	/**
	 * Depth-first search that stops at the first view whose accepts returns true; a listener view
	 * that declines still has its own children searched. Returns whether any view took the intent.
	 */
	public static boolean handleIntentInChildren(Intent p_intent,
			ViewGroup parent) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			boolean accepted = false;
			if (IntentListener.class.isInstance(child)) {
				IntentListener listener = (IntentListener) child;
				accepted = listener.accepts(p_intent);
			}
			if (!accepted && ViewGroup.class.isInstance(child)) {
				accepted = handleIntentInChildren(p_intent, (ViewGroup) child);
			}
			if (accepted) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Intents delivered to the running activity are offered to the IntentListener views under
		// the content root.
		handleIntentInChildren(intent, (ViewGroup) findViewById(android.R.id.content));
	}

	/**
	 * Indicates that this activity is no longer in the fore-front
	 */
	@Override
	public final void onPause() {
		super.onPause();

		synchronized (this) {
			// Every listener view is released before the receiver goes; unregister errors are
			// swallowed so pausing always completes.
			pauseChildren((ViewGroup) findViewById(android.R.id.content));
			try {
				if (m_receiver != null) {
					unregisterReceiver(m_receiver);
					m_receiver = null;
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Calls release on every IntentListener in the tree, including listeners that are themselves
	 * groups, whose children are then visited too.
	 */
	public static void pauseChildren(ViewGroup parent) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (IntentListener.class.isInstance(child)) {
				((IntentListener) child).release();
			}
			if (ViewGroup.class.isInstance(child)) {
				pauseChildren((ViewGroup) child);
			}
		}
	}

	/**
	 * Is called whenever the user accesses the activity
	 */
	@Override
	public final void onResume() {
		// Re-registered as the current activity before super.onResume, matching onCreate.
		AppContextHolder.setCurrentActivity(this);
		super.onResume();

		resumeChildren((ViewGroup) findViewById(android.R.id.content));

		IntentFilter filter = new IntentFilter();
		filter.addAction("EditRulePartDone");
		filter.addAction("EditRule.SaveRule");
		// A new receiver is made on each resume for the "EditRulePartDone" and "EditRule.SaveRule"
		// broadcasts and is dropped again in onPause.
		m_receiver = new MultiActionReceiver(this, 1);
		AppUtils.registerReceiverCompat(this, m_receiver, filter);
	}

	/**
	 * Counterpart of pauseChildren: reset is called on every IntentListener at any depth.
	 */
	public static void resumeChildren(ViewGroup p_parent) {
		for (int i = 0; i < p_parent.getChildCount(); i++) {
			View child = p_parent.getChildAt(i);
			if (IntentListener.class.isInstance(child)) {
				((IntentListener) child).reset();
			}
			if (ViewGroup.class.isInstance(child)) {
				resumeChildren((ViewGroup) child);
			}
		}
	}

	@Override
	public final void onStart() {
		super.onStart();
		AnalyticsReporter.reportActivityStart(this);
	}

	@Override
	public final void onStop() {
		super.onStop();
		AnalyticsReporter.reportActivityStop(this);
		// Undoes the setCurrentActivity calls made in onCreate and onResume.
		AppContextHolder.clearCurrentActivity(this);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_edit_rule, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(
			MenuItem p_item) {

		// Cancel and the home button both set RESULT_CANCELED, report a recommendation as rejected
		// and exit; save runs the full validation, which may stay on screen. Each branch still
		// falls through to super.
		if (p_item.getItemId() == R.id.menu_item_cancel_edit_rule) {
			setResult(Activity.RESULT_CANCELED);
			returnRuleResult(null, false);
			exitEditor();
		} else if (p_item.getItemId() == R.id.menu_item_save_rule) {
			saveRule();
		} else if (p_item.getItemId() == android.R.id.home) {
			setResult(Activity.RESULT_CANCELED);
			returnRuleResult(null, false);
			exitEditor();
		}
		return super.onOptionsItemSelected(p_item);
	}

	@Override
	public final void onSaveInstanceState(Bundle p_outState) {
		super.onSaveInstanceState(p_outState);
		// Current page and history are saved only once the pager exists.
		if (m_pager != null) {
			p_outState.putInt("CurrentFragmentIndex",
					m_pager.getCurrentItem());
			if (m_pagesSelectedStack != null) {
				int[] ints = new int[m_pagesSelectedStack.size()];
				for (int i = 0; i < m_pagesSelectedStack.size(); i++) {
					ints[i] = Integer.valueOf(m_pagesSelectedStack.get(i))
							.intValue();
				}
				p_outState.putIntArray("PagesSelectedStack", ints);
			}
		}

		// Values are read straight from the live fragments through the adapter, so the casts rely
		// on the page order fixed in onCreate.
		TriggerTabFragment triggerTabPage = (TriggerTabFragment) m_pagerAdapter
				.getItem(0);
		Trigger trigger = (((Trigger) triggerTabPage.getValue()));
		if (trigger != null) {
			p_outState.putString("EditedTrigger", trigger.serialize());
		}
		ActionAdapter actionPage = (ActionAdapter) m_pagerAdapter
				.getItem(1);
		Action action = ((Action) actionPage.getValue());
		if (action != null) {
			p_outState.putString("EditedAction", action.serialize());
		}
		RuleDetailsFragment detailsPage = (RuleDetailsFragment) m_pagerAdapter
				.getItem(2);
		// The details fragment copies its UI into its rule before that rule is read.
		detailsPage.saveRule();
		Rule rule = detailsPage.rule;
		if (rule != null) {
			if (rule.description != null) {
				String description = rule.description;
				p_outState.putString("EditedRuleDescreption", description);
			}

			ActivePeriod activeDetails = rule.activePeriod;
			if (activeDetails != null) {
				p_outState
						.putString("RuleActiveDetails", activeDetails.toString());
			}
			TimeInterval delayExecution = rule.delayExecution;
			if (delayExecution != null) {
				p_outState
						.putString("RuleDelayedExecution", delayExecution.toString());
				// The cancel trigger is saved only together with a delay, matching ruleFromBundle.
				if (rule.cancelTrigger != null) {
					p_outState.putString("RuleDelayedExecutionTrigger",
							rule.cancelTrigger.serialize());
				}
			}

			if (rule.globalRuleId != null) {
				p_outState.putLong("RuleGlobalId", rule.globalRuleId);
			}
			p_outState.putString("Ruleid", rule.ruleId);

			p_outState.putString("ShowPopup", rule.showPopup.toString());
		}

		// Enabled flag, edited index and recommendation index are saved even when the details page
		// has no rule.
		p_outState.putBoolean("IsEnabled", m_isEnabled);
		p_outState.putInt("EditedRuleIndex", m_editedRuleIndex.intValue());

		p_outState.putInt("is_from_recommendation", m_fromRecommendationIndex);
	}

	/**
	 * Validates trigger, action, cancel trigger and active period in that order, showing the first
	 * problem and moving to its page; then fills in a blank description, rejects cyclic rules,
	 * requests missing permissions and only then returns the rule and exits.
	 */
	public final void saveRule() {
		TriggerTabFragment triggerFragment = (TriggerTabFragment) m_pagerAdapter
				.getItem(0);
		Trigger trigger = (((Trigger) triggerFragment.getValue()));

		// Without a trigger nothing else is checked: an error is shown and the pager moves to the
		// trigger page.
		if (trigger == null) {
			AppHelpers.showErrorFromResource(this, R.string.must_select_trigger);
			m_pager.setCurrentItem(0);
			return;
		}

		// Only an enabled trigger with data is checked: a null descriptor shows an internal error,
		// an unsupported one shows its label in a dialog, and only a passing trigger has its
		// sensitive fields cleared.
		if (trigger.isEnabled() && (trigger.data != null)) {
			TriggerInfo descriptor = trigger.data.getDescriptor();

			if (descriptor == null) {
				AppHelpers.showErrorFromResource(this, R.string.internal_validation_error);
				m_pager.setCurrentItem(0);
				return;
			}

			if (!descriptor.supported) {
				AppHelpers.showErrorDialog(this, descriptor.label);
				m_pager.setCurrentItem(0);
				return;
			}

			trigger.data.clearSensitiveFields();
		}

		// Each entry is checked as an installed package name; one missing package aborts the save
		// without changing page.
		ArrayList<String> triggerExtraApps = trigger.getExtraPermissions();
		if ((triggerExtraApps != null) && (triggerExtraApps.size() > 0)) {
			if (triggerExtraApps.size() > 0) {
				boolean allAppsInstalled = true;
				for (String triggerExtraApp : triggerExtraApps) {
					if (!AppUtils.isPackageInstalled(this, triggerExtraApp)) {
						allAppsInstalled = false;
						break;
					} else
						continue;
				}
				if (!allAppsInstalled) {
					AppHelpers.showErrorFromResource(this, R.string.not_all_required_apps_are_installed);
					return;
				}
			}
		}

		ActionAdapter actionFragment = (ActionAdapter) m_pagerAdapter
				.getItem(1);
		Action action = ((Action) actionFragment.getValue());

		if (action == null) {
			AppHelpers.showErrorFromResource(this, R.string.must_select_action);
			m_pager.setCurrentItem(1);
			return;
		}

		// Same descriptor checks as for the trigger, but failures move the pager to the action
		// page.
		if (action.isEnabled() && (action.data != null)) {
			TriggerInfo descriptor = action.data.getDescriptor();

			if (descriptor == null) {
				AppHelpers.showErrorFromResource(this, R.string.internal_validation_error);
				m_pager.setCurrentItem(1);
				return;
			}

			if (!descriptor.supported) {
				AppHelpers.showErrorDialog(this, descriptor.label);
				m_pager.setCurrentItem(1);
				return;
			}

			action.data.clearSensitiveFields();
		}

		ArrayList<String> actionExtraApps = action.getRequiredApps();
		if ((actionExtraApps != null) && (actionExtraApps.size() > 0)) {
			if (actionExtraApps.size() > 0) {
				boolean allAppsInstalled = true;
				for (String actionExtraApp : actionExtraApps) {
					if (!AppUtils.isPackageInstalled(this, actionExtraApp)) {
						allAppsInstalled = false;
						break;
					} else
						continue;
				}
				if (!allAppsInstalled) {
					AppHelpers.showErrorFromResource(this, R.string.not_all_required_apps_are_installed);
					return;
				}
			}
		}

		RuleDetailsFragment detailsFragment = (RuleDetailsFragment) m_pagerAdapter
				.getItem(2);
		// Flushes the details UI into its rule before the delay, cancel trigger and active period
		// are read.
		detailsFragment.saveRule();
		Rule details = detailsFragment.rule;
		TimeInterval delayExecution = details.delayExecution;
		Trigger cancelDelayedTrigger = details.cancelTrigger;

		// Starts as TriggerInfo.EMPTY, which the checks below replace only when they find a
		// problem.
		TriggerInfo delayedExecutionCancellationValidation = TriggerInfo.EMPTY;
		if (delayExecution != null)
		{
			// The cancel trigger is checked only when the feature is not locked and the checkbox
			// on the details page is ticked; otherwise any stored cancel trigger is not validated.
			if ((!AppUtils3.isFeatureLocked(VersionConfig.LockedFeature.CancelDelayedExecutionByTrigger))
					&& (((CheckBox)detailsFragment.getView().findViewById(R.id.chkCancelDelayedExecutionByTrigger)).isChecked()))
			{
				if (cancelDelayedTrigger == null)
				{
					delayedExecutionCancellationValidation = new TriggerInfo(R.string.must_select_trigger_to_cancel_delayed_execution, false, false);
				}
				else if (cancelDelayedTrigger.isEnabled())
				{
					if (cancelDelayedTrigger.data == null)
					{
						delayedExecutionCancellationValidation = new TriggerInfo(R.string.must_select_trigger_to_cancel_delayed_execution, false, false);
					}
					else
					{
						delayedExecutionCancellationValidation = cancelDelayedTrigger.data.getDescriptor();
						if (delayedExecutionCancellationValidation == null)
						{
							delayedExecutionCancellationValidation = new TriggerInfo(R.string.internal_validation_error, false, false);
						}
					}
				}
				else
				{
					// A disabled cancel trigger passes without a descriptor check.
					delayedExecutionCancellationValidation = TriggerInfo.EMPTY;
				}
			}
			else
			{
				delayedExecutionCancellationValidation = TriggerInfo.EMPTY;
			}

			if (!delayedExecutionCancellationValidation.supported)
			{
				// The failing label is placed in a formatted message and the pager moves to the
				// details page.
				AppHelpers.showErrorDialog(this, AppHelpers.getFormattedString(R.string.error_validate_cancel_delayed_execution_trigger, delayedExecutionCancellationValidation.label));
				m_pager.setCurrentItem(2);
				return;
			}

		}

		ActivePeriod activeDetails = details.activePeriod;
		TriggerInfo activeValidation = TriggerInfo.EMPTY;
		if (activeDetails != null)
		{
			// TimeFrame needs at least one of the seven active days; the loop stops at the first
			// ticked day. Example: all false gives 0 and an error; otherwise a start of 08:30 and
			// an end of 08:30 is rejected unless allDay is set.
			if (ActivePeriod.ActivePeriodType.TimeFrame == activeDetails.activePeriodType)
			{
				int checkedDays = 0;
				for (int i = 0; (i < 7) && (checkedDays == 0); i++)
				{
					checkedDays += (activeDetails.activeDays[i] ? 1 : 0);
				}
				if (checkedDays == 0) {
					activeValidation = new TriggerInfo(R.string.must_have_at_least_one_active_day, false, false);
				} else if ((!activeDetails.allDay) && (activeDetails.startTime.hour == activeDetails.endTime.hour) && (activeDetails.startTime.minute == activeDetails.endTime.minute)) {
					activeValidation = new TriggerInfo(R.string.rule_start_active_same_as_end_active, false, false);
				}
			}
			else if (ActivePeriod.ActivePeriodType.Triggers == activeDetails.activePeriodType)
			{
				// Triggers-type checks run in order: start missing, end missing, start manual
				// (directly or as any leaf of a composite), end manual, then each enabled
				// trigger's configuration, then identical triggers; the first failure is kept.
				if (activeDetails.startTrigger == null) {
					activeValidation = new TriggerInfo(R.string.active_period_start_trigger_not_selected, false, false);
				}
				else if (activeDetails.endTrigger == null) {
					activeValidation = new TriggerInfo(R.string.active_period_end_trigger_not_selected, false, false);
				}
				else if (ManualTrigger.class.isInstance(activeDetails.startTrigger)) {
					activeValidation = new TriggerInfo(R.string.active_period_start_trigger_cant_use_manual_trigger, false, false);
				}
				else if ((CompositeTrigger.class.isInstance(activeDetails.startTrigger)) &&
						(((CompositeTrigger)activeDetails.startTrigger).getLeafTriggers().stream().anyMatch(ManualTrigger.class::isInstance)))
				{
					activeValidation = new TriggerInfo(R.string.active_period_start_trigger_cant_use_manual_trigger, false, false);
				}
				else {
					if (ManualTrigger.class.isInstance(activeDetails.endTrigger)) {
						activeValidation = new TriggerInfo(R.string.active_period_end_trigger_cant_use_manual_trigger, false, false);
					}
					else if ((CompositeTrigger.class.isInstance(activeDetails.endTrigger)) &&
							(((CompositeTrigger)activeDetails.endTrigger).getLeafTriggers().stream().anyMatch(ManualTrigger.class::isInstance)))
					{
						activeValidation = new TriggerInfo(R.string.active_period_end_trigger_cant_use_manual_trigger, false, false);
					}
					else {
						if (activeDetails.startTrigger.isEnabled())
						{
							if (activeDetails.startTrigger.data == null)
							{
								activeValidation = new TriggerInfo(R.string.active_period_start_trigger_not_configured, false, false);
							}
							else
							{
								activeValidation = activeDetails.startTrigger.data.getDescriptor();
								if (activeValidation == null)
								{
									activeValidation = new TriggerInfo(R.string.internal_validation_error, false, false);
								}
								if (activeValidation.supported)
								{
									activeDetails.startTrigger.data.clearSensitiveFields();
								}
							}
						}
						// The end trigger is checked only if the start trigger passed, so the
						// start trigger's message is the one shown.
						if (activeValidation.supported)
						{
							if (activeDetails.endTrigger.isEnabled())
							{
								if (activeDetails.endTrigger.data == null)
								{
									activeValidation = new TriggerInfo(R.string.active_period_end_trigger_not_configured, false, false);
								}
								else
								{
									activeValidation = activeDetails.endTrigger.data.getDescriptor();
									if (activeValidation == null)
									{
										activeValidation = new TriggerInfo(R.string.internal_validation_error, false, false);
									}
									if (activeValidation.supported)
									{
										activeDetails.endTrigger.data.clearSensitiveFields();
									}
								}
							}
						}
						if (activeValidation.supported)
						{
							// Start and end compared with equals; equal triggers are rejected even
							// when both are otherwise valid.
							if (activeDetails.startTrigger.equals(activeDetails.endTrigger))
							{
								activeValidation = new TriggerInfo(R.string.active_period_triggers_identical, false, false);
							}
						}
					}
				}
			}
		}
		if (!activeValidation.supported)
		{
			AppHelpers.showErrorDialog(this, activeValidation.label);
			m_pager.setCurrentItem(2);
			return;
		}

		// A blank or whitespace-only description is replaced by one generated from the trigger and
		// action; if that throws, a bracketed "new rule" text is used.
		if (details.description.trim().equalsIgnoreCase(""))
		{
			try
			{
				details.description = Rule.describePair(this, trigger,
						action);
			}
			catch (Exception e)
			{
				AppLog.log(LogServices.LogSeverity.Error, "Error getting rule description", e);
				details.description = ("[" + getString(R.string.new_rule) + "]");
			}
		}

		// A bare rule with only trigger and action is built for the cyclic check; when editing,
		// the edited index is passed too.
		Rule rule = new Rule(trigger, action, "", true, null, null, null, null, null, null);
		boolean valid = false;
		boolean isEditing = m_editedRuleIndex.intValue() > -1;
		if (isEditing) {
			valid = RulesManagerNew.validateNoCyclicRules(rule,
					m_editedRuleIndex.intValue());
		} else {
			valid = RulesManagerNew.validateNoCyclicRules(rule);
		}

		if (!valid) {
			AppHelpers.showErrorFromResource(this, R.string.cyclic_rules_error_during_save_rule);
		}

		if (!valid) {
			return;
		}

		// Trigger and action permissions are joined into one list, with duplicates kept.
		ArrayList<String> triggerPermissions = trigger.getPermissions();
		ArrayList<String> actionsPermissions = action.getPermissions();
		ArrayList<String> allPermissions = new ArrayList<String>();
		if (triggerPermissions != null) {
			allPermissions.addAll(triggerPermissions);
		}

		if (actionsPermissions != null) {
			allPermissions.addAll(actionsPermissions);
		}

		m_requiredPermissions = allPermissions;

		boolean haveRequiredPermissions = true;
		if ((allPermissions.size() > 0)
				&& (!PermissionsHelper.hasAllPermissions(this, allPermissions))) {
			haveRequiredPermissions = false;
		}

		// Missing permissions are requested with request code 5 and the save stops;
		// onRequestPermissionsResult runs saveRule again from the top once they are all granted.
		if (!haveRequiredPermissions) {
			try {
				PermissionsHelper.requestPermissions(this, allPermissions, 5);
			} catch (PermissionsServices.NoPermissionsException e) {
				AppHelpers.showToastMessage(this, getString(R.string.required_permission_not_granted), false);
			}
			return;
		}
		Intent data = new Intent();
		// The result uses the same "rule_index", "is_from_recommendation" and "rule_data" keys
		// that onCreate reads from its launching intent.
		data.putExtra("rule_index", m_editedRuleIndex);
		data.putExtra("is_from_recommendation", m_fromRecommendationIndex);
		// The final rule takes the enabled flag from m_isEnabled and the remaining fields from the
		// details page's rule.
		Rule ruleResult = new Rule(trigger, action, details.description, m_isEnabled, details.ruleId, delayExecution, activeDetails, cancelDelayedTrigger, details.globalRuleId, details.showPopup);
		data.putExtra("rule_data", ruleResult.toJson());
		setResult(Activity.RESULT_OK, data);
		returnRuleResult(ruleResult, true);
		exitEditor();
	}

	@Override
	public final void onBackPressed() {
		// The current page gets the back press first: an IntentListener page whose isActive is
		// true consumes it.
		boolean currentPageConsumedBackPressed = false;

		if (m_pager != null) {
			if (m_pagerAdapter != null) {
				Fragment fragment = m_pagerAdapter.getItem(m_pager.getCurrentItem());
				if (IntentListener.class.isInstance(fragment)) {
					currentPageConsumedBackPressed = ((IntentListener) fragment).isActive();
				}
			}
		}

		if (!currentPageConsumedBackPressed)
			if (m_pagesSelectedStack.size() > 1) {
				m_ignoreNextSelectPageRecord = true;
				AppLog.verbose("Back {m_pagesSelectedStack.peek()="
						+ m_pagesSelectedStack.peek() + "}");
				m_pagesSelectedStack.pop();
				m_slider.onTabSelected(m_pagesSelectedStack.peek());
			} else {
				returnRuleResult(null, false);
				exitEditor();
			}
	}

	@Override
	public final void onPageScrollStateChanged(int p_state) {
	}

	@Override
	public final void onPageScrolled(int p_position, float p_positionOffset,
			int p_positionOffsetPixels) {
	}

	@Override
	public final void onPageSelected(int p_position) {
		AppLog.verbose("onPageSelected Push {p_position="
				+ p_position + "}");

		// Slider tab follows the page index: 0 trigger, 1 action, 2 rule.
		if (p_position == 0)
			m_slider.showTab(EditRuleSlider.EditRuleTab.Trigger);
		else if (1 == p_position)
			m_slider.showTab(EditRuleSlider.EditRuleTab.Action);
		else if (2 == p_position) {
			m_slider.showTab(EditRuleSlider.EditRuleTab.Rule);
		}

		if (m_ignoreNextSelectPageRecord)
			m_ignoreNextSelectPageRecord = false;
		else {
			// Moves the page to the top of the history. Example: [0, 1, 2] and selecting 1 gives
			// [0, 2, 1].
			int defIndex = m_pagesSelectedStack.indexOf(Integer
					.valueOf(p_position));
			if (defIndex > -1)
				m_pagesSelectedStack.remove(defIndex);
			m_pagesSelectedStack.push(Integer.valueOf(p_position));
		}

		refreshTriggerSlider();
		refreshActionSlider();

		// Hides the soft keyboard after a page change; any failure, such as no focused view, is
		// ignored.
		try {
			InputMethodManager imm = (InputMethodManager) getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					0);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Shows the action page's current value in the slider; null means nothing is selected yet.
	 */
	public final void refreshActionSlider() {
		ActionAdapter actionFragment = (ActionAdapter) m_pagerAdapter
				.getItem(1);
		Action action = ((Action) actionFragment.getValue());
		m_slider.showAction(action);
	}

	/**
	 * Trigger counterpart of refreshActionSlider, reading page 0.
	 */
	public final void refreshTriggerSlider() {
		TriggerTabFragment triggerFragment = (TriggerTabFragment) m_pagerAdapter
				.getItem(0);
		Trigger trigger = ((Trigger) triggerFragment.getValue());
		m_slider.showTrigger(trigger);
	}

	@Override
	public final void onActivityResult(int p_requestCode, int p_resultCode,
			Intent p_data) {
		super.onActivityResult(p_requestCode, p_resultCode, p_data);
		// Only RESULT_OK results are passed to ActivityResultHelper; other results are ignored
		// here.
		if (Activity.RESULT_OK == p_resultCode) {
			boolean handled = ActivityResultHelper.handleActivityResult(
					p_requestCode, p_resultCode, p_data);
			AppLog.verbose("EditRuleActivity.onActivityResult {activityResultWasHandled="
					+ handled + "}");
		}
	}

	@Override
	public final void startActivity(Intent p_intent) {
		// ACTION_VIEW intents are sent to AppUtils2.openUrl with their data string instead of
		// being started directly.
		if (TextUtils.equals(p_intent.getAction(), Intent.ACTION_VIEW)) {
			String url = p_intent.getDataString();
			AppUtils2.openUrl(this, url);
		} else {
			super.startActivity(p_intent);
		}
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AppLog.verbose("EditRuleActivity: onConfigurationChanged");
		// Nothing happens when m_locale is null or the language is unchanged; a new language with
		// the locale setting on (default true) refreshes the locale and reruns onCreate(null),
		// which rebuilds the pages from the launching intent's rule data.
		if (m_locale != null)
			if (newConfig.locale.getLanguage().equals(m_locale.getLanguage()))
				return;
			else if (((Boolean) AppUtils.getPref(this, "SettingsCollection",
					getString(R.string.setting_use_locale_language), Boolean.TRUE))
					.booleanValue()) {
				AppUtils.refreshLocale(true);
				onCreate(null);
			}
	}

	/**
	 * When ads should show, the remote "ad_network" value (default 1) is 1 and an interstitial is
	 * loaded, the ad is shown and finish is not called here; in every other case the activity
	 * finishes.
	 */
	public final void exitEditor() {
		if (AdsServices.shouldShowAds(this)) {
			if (RemoteConfigServices.getRemoteConfigInt(this, "ad_network", 1) ==  1) {
				if (AdsServices.interstitialAd != null) {
					AdsServices.interstitialAd.show(this);
					return;
				}
			}
		}

		finish();
	}

	@Override
	public final void onClick(View v) {
		// Tapping a summary toggles it between one line and full text, then opens that summary's
		// page.
		if ((v.getId() == R.id.txtActionDesc)
				|| (v.getId() == R.id.txtTriggerDesc)) {
			if (SingleLineTransformationMethod.class.isInstance(((TextView) v)
					.getTransformationMethod()))
				((TextView) v).setSingleLine(false);
			else {
				((TextView) v).setSingleLine(true);
			}

			if (v.getId() == R.id.txtActionDesc)
				m_pager.setCurrentItem(1);
			else if (v.getId() == R.id.txtTriggerDesc)
				m_pager.setCurrentItem(0);
		}
	}

	public final void returnRuleResult(Rule rule, boolean isRuleOk) {
		// Does something only for recommendation launches: an accepted rule is added through
		// RulesManagerNew and gets a creation log record, then the outcome code is sent for that
		// recommendation index with startService.
		if (m_fromRecommendationIndex > -1) {
			// 5 = accepted from details, 6 = canceled from details
			int resultCode;
			if (!isRuleOk || rule == null)
				resultCode = 6;
			else {
				RulesManagerNew.addRule(rule);

				rule.addRuleLogRecord(
						getString(R.string.rule_log_rule_created), this, false,
						-16711936);
				resultCode = 5;
			}

			Intent recoRequest = AppHelpers.buildRecommendationIntent(this, m_fromRecommendationIndex,
					resultCode, true);
			startService(recoRequest);
		}
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Request code 5 matches the request made in saveRule; the stored list is rechecked
		// instead of grantResults, and only when all are granted does the save run again.
		ArrayList<String> permissionsList = m_requiredPermissions;
		if (5 == requestCode)
		{
			if (PermissionsHelper.hasAllPermissions(this, permissionsList)) {
				saveRule();
			} else
				AppHelpers.showToast(this, R.string.required_permission_not_granted);
		}
	}
}
