package ixriNor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

import DorneRio.BaseClasses.Rule;
import DorneRio.mainPackage.R;
import app.automation.ui.EditRulePartFragment;
import app.data.ActionDescriptor;
import app.ui.RuleItemViewHolder;
import app.ui.RuleListAdapter;
import app.ui.SelectorItem;
import app.ui.RuleDetailsView;
import app.ui.RuleListItemView;
import app.ui.RulesListAdapter;
import app.core.AppUtils;
import app.core.AppUtils3;
import app.data.TimestampedMessage;
import app.database.DorneRioDbHelper;
import ixriNor.mainPackage.EditRuleActivity;
import ixriNor.mainPackage.MainActivity;
import ixriNor.mainPackage.RulesManagerNew;

/** My rules, as the user works it from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MyRulesTest {

    private Application app;
    private MainActivity main;
    private MyRulesFragment myRules;

    @Before
    public void openMyRules() {
        app = RuntimeEnvironment.getApplication();
        // A fresh process: the rules cache is static.
        RulesManagerNew.rules = null;
        RulesManagerNew.state = RulesManagerNew.RulesManagerState.Uninitialized;
        answered = null;
        // The user has allowed exact alarms (the Time trigger sends them to that settings page).
        org.robolectric.shadows.ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Intent start = new Intent(app, MainActivity.class).putExtra("start_fragment", R.id.nav_my_rules);
        main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        if (request != null) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        }
        idle();
        myRules = (MyRulesFragment) main.getSupportFragmentManager().findFragmentByTag(MyRulesFragment.class.getName());
        assertNotNull(myRules);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Taps the builder row named name on an editor page (trigger page 0, action page 1). */
    private static SelectorItem pick(EditRuleActivity editor, int page, String name) {
        editor.m_pager.setCurrentItem(page);
        idle();
        SelectorItem part = (SelectorItem) ((EditRulePartFragment) editor.m_pagerAdapter.getItem(page)).part;
        RecyclerView list = (RecyclerView) part.findViewById(R.id.list);
        RuleListAdapter adapter = (RuleListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == 0 && name.equals(((ActionDescriptor) adapter.items.get(i)).getName())) {
                RuleItemViewHolder holder = (RuleItemViewHolder) adapter.onCreateViewHolder(list, 0);
                adapter.onBindViewHolder(holder, i);
                holder.itemView.performClick();
                idle();
                grantAsked(editor);
                chooseFirstOptions(part);
                return part;
            }
        }
        throw new AssertionError("no builder " + name);
    }

    private static ShadowActivity.PermissionsRequest answered;

    /** The user allows what the app asks for. */
    private static void grantAsked(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
            idle();
        }
    }

    /** Picks the first choice of every option list the user has not answered yet. */
    private static void chooseFirstOptions(View view) {
        if (view instanceof android.widget.RadioGroup && view.getId() == R.id.grpLOVValues) {
            android.widget.RadioGroup group = (android.widget.RadioGroup) view;
            if (group.getCheckedRadioButtonId() == -1 && group.getChildCount() > 0) {
                group.getChildAt(0).performClick();
                idle();
            }
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                chooseFirstOptions(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Types text into every empty box of the editor. */
    private static void type(View view, String text) {
        if (text == null) return;
        if (view instanceof android.widget.EditText && ((android.widget.EditText) view).getText().length() == 0) {
            ((android.widget.EditText) view).setText(text);
            idle();
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                type(((android.view.ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Sets the time on the editor's time picker, if it has one. */
    private static void setTime(View view, int hour, int minute) {
        if (view instanceof android.widget.TimePicker) {
            ((android.widget.TimePicker) view).setHour(hour);
            ((android.widget.TimePicker) view).setMinute(minute);
            idle();
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                setTime(((android.view.ViewGroup) view).getChildAt(i), hour, minute);
            }
        }
    }

    /** FAB -> editor; picks trigger and action; saves; hands the result back to My rules. */
    private EditRuleActivity createRule(String trigger, String triggerText, String action, String actionText) {
        main.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult launched = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EditRuleActivity.class.getName(), launched.intent.getComponent().getClassName());
        EditRuleActivity editor = Robolectric.buildActivity(EditRuleActivity.class, launched.intent).setup().get();
        idle();
        View triggerPart = pick(editor, 0, trigger);
        type(triggerPart, triggerText);
        setTime(triggerPart, 8, 30);
        type(pick(editor, 1, action), actionText);
        shadowOf(editor).clickMenuItem(R.id.menu_item_save_rule);
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(main).receiveResult(launched.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        idle();
        return editor;
    }

    private List<Rule> listed(int page) {
        RulesListFragment tab = (RulesListFragment) myRules.pagerAdapter.getItem(page);
        return ((RulesListAdapter) tab.rulesRecyclerView.getAdapter()).rules;
    }

    /** Broadcast app-to-service messages of this type sent so far. */
    private int toldService(int type) {
        int n = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.lorlara.dornerio.APP_TO_SERVICE_MESSAGE".equals(sent.getAction()) && sent.getIntExtra("extra_msg_type", -1) == type) n++;
        }
        return n;
    }

    /** The expanded card of the only rule on the All tab, with its toolbar. */
    private RuleDetailsView card() {
        RulesListFragment tab = (RulesListFragment) myRules.pagerAdapter.getItem(0);
        RecyclerView list = tab.rulesRecyclerView;
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        if (holder == null) {
            holder = list.getAdapter().onCreateViewHolder(list, 0);
            list.getAdapter().onBindViewHolder(holder, 0);
        }
        RuleListItemView card = (RuleListItemView) holder.itemView;
        card.detailsButton.performClick();
        idle();
        return (RuleDetailsView) card.detailsContainer.getChildAt(0);
    }

    /** A tap on a toolbar button (the toolbar's scroll view hands taps to the card). */
    private static void tap(RuleDetailsView card, int button) {
        card.onClick(card.findViewById(button));
        idle();
    }

    /** The rule's log lines, as the rule history shows them. */
    private List<String> logs(Rule rule) {
        List<String> texts = new java.util.ArrayList<>();
        for (TimestampedMessage line : DorneRioDbHelper.getRuleLogs(app, rule.ruleId, 10)) texts.add(line.text);
        return texts;
    }

    private String dialogMessage() {
        return shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void createBatteryVibrateAndTimeNotification() {
        createRule("Battery Level Trigger", "30", "Vibrate Action", null);
        createRule("Time Trigger", null, "Notification Action", "Take a break");
        assertEquals(2, RulesManagerNew.numOfRules());
        assertEquals(2, listed(0).size());
        for (Rule rule : RulesManagerNew.getRules()) {
            assertNotNull(DorneRioDbHelper.getRule(app, rule.ruleId));
        }
        assertEquals(2, toldService(1));

        // The time the user set in the Time trigger's editor is the one saved.
        app.trigger2.TimeTrigger time = (app.trigger2.TimeTrigger) RulesManagerNew.getRules().get(1).trigger.data;
        assertEquals(8, time.scheduledTime.time.hour);
        assertEquals(30, time.scheduledTime.time.minute);
    }

    @Test
    public void editRenamesTheRule() {
        createRule("Battery Level Trigger", "30", "Vibrate Action", null);
        tap(card(), R.id.toolbarBtnEditRule);
        ShadowActivity.IntentForResult launched = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(0, launched.intent.getIntExtra("rule_index", -1));
        EditRuleActivity editor = Robolectric.buildActivity(EditRuleActivity.class, launched.intent).setup().get();
        idle();
        ((android.widget.EditText) editor.findViewById(R.id.txtRuleDescription)).setText("Low battery buzz");
        shadowOf(editor).clickMenuItem(R.id.menu_item_save_rule);
        idle();
        shadowOf(main).receiveResult(launched.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
        assertEquals(1, RulesManagerNew.numOfRules());
        Rule saved = RulesManagerNew.getRules().get(0);
        assertEquals("Low battery buzz", saved.description);
        assertEquals("Low battery buzz", DorneRioDbHelper.getRule(app, saved.ruleId).description);
        assertEquals("Low battery buzz", listed(0).get(0).description);
        assertTrue(toldService(2) > 0);
    }

    @Test
    public void copyStaysLockedOnFreeBuild() {
        createRule("Battery Level Trigger", "30", "Vibrate Action", null);
        assertTrue(AppUtils3.isFeatureLocked(DorneRio.Services.VersionConfig.LockedFeature.CopyRule));
        while (shadowOf(main).getNextStartedActivityForResult() != null) { }
        tap(card(), R.id.toolbarBtnCopyRule);
        assertEquals(null, shadowOf(main).getNextStartedActivityForResult());
        assertEquals(1, RulesManagerNew.numOfRules());
        android.widget.PopupWindow hint = shadowOf(app).getLatestPopupWindow();
        assertTrue(hint != null && hint.isShowing());
    }

    @Test
    public void disableThenEnableMovesTheCard() {
        createRule("Battery Level Trigger", "30", "Vibrate Action", null);
        Rule rule = RulesManagerNew.getRules().get(0);
        int disabledTab = myRules.pagerAdapter.getCount() - 1;
        tap(card(), R.id.toolbarBtnEnableDisableRule);
        assertTrue(!RulesManagerNew.getRule(rule.ruleId).enabled);
        assertTrue(!DorneRioDbHelper.getRule(app, rule.ruleId).enabled);
        assertEquals(0, listed(1).size());
        assertEquals(1, listed(disabledTab).size());
        assertTrue(logs(rule).contains(app.getString(R.string.rule_log_rule_disabled_by_user)));
        assertTrue(toldService(2) > 0);

        tap(card(), R.id.toolbarBtnEnableDisableRule);
        assertTrue(RulesManagerNew.getRule(rule.ruleId).enabled);
        assertEquals(1, listed(1).size());
        assertEquals(0, listed(disabledTab).size());
        assertTrue(logs(rule).contains(app.getString(R.string.rule_log_rule_enabled_by_user)));
    }

    @Test
    public void runNowPerformsTheActionAndLogsIt() {
        createRule("Time Trigger", null, "Notification Action", "Take a break");
        Rule rule = RulesManagerNew.getRules().get(0);
        tap(card(), R.id.toolbarBtnPerformRuleAction);
        String expected = app.getString(R.string.rule_log_rule_manually_executed_by_user, rule.description);
        assertTrue(logs(rule).contains(expected));
        assertEquals(expected, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        boolean posted = false;
        for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
            posted |= "Take a break".equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)));
        }
        assertTrue(posted);
    }

    @Test
    public void deleteAsksThenRemovesRuleAndLogs() {
        createRule("Battery Level Trigger", "30", "Vibrate Action", null);
        Rule rule = RulesManagerNew.getRules().get(0);
        tap(card(), R.id.toolbarBtnDeleteRule);
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.question_are_you_sure_delete_rule), dialogMessage());
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, RulesManagerNew.numOfRules());
        assertEquals(null, DorneRioDbHelper.getRule(app, rule.ruleId));
        assertTrue(DorneRioDbHelper.getRuleLogs(app, rule.ruleId, 10).isEmpty());
        assertEquals(0, listed(0).size());
        assertTrue(toldService(3) > 0);
    }

    @Test
    public void saveWithoutTriggerOrActionIsRefused() {
        main.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult launched = shadowOf(main).getNextStartedActivityForResult();
        EditRuleActivity editor = Robolectric.buildActivity(EditRuleActivity.class, launched.intent).setup().get();
        idle();
        editor.m_pager.setCurrentItem(2);
        shadowOf(editor).clickMenuItem(R.id.menu_item_save_rule);
        idle();
        assertEquals(app.getString(R.string.must_select_trigger), dialogMessage());
        assertEquals(0, editor.m_pager.getCurrentItem());

        type(pick(editor, 0, "Battery Level Trigger"), "30");
        chooseFirstOptions(editor.m_pager);
        editor.m_pager.setCurrentItem(2);
        shadowOf(editor).clickMenuItem(R.id.menu_item_save_rule);
        idle();
        assertEquals(app.getString(R.string.must_select_action), dialogMessage());
        assertEquals(1, editor.m_pager.getCurrentItem());
        assertTrue(!editor.isFinishing());
        assertEquals(0, RulesManagerNew.numOfRules());
    }

    @Test
    public void sortByCreationIsAppliedAndSaved() {
        createRule("Battery Level Trigger", "30", "Vibrate Action", null);
        createRule("Time Trigger", null, "Notification Action", "Take a break");
        assertTrue(listed(0).get(0).description, listed(0).get(0).trigger instanceof app.trigger.TimeTrigger);   // by name (default): "At 8:30…"

        android.view.MenuItem byCreation = shadowOf(main).getOptionsMenu().findItem(R.id.menu_item_sort_rules_by_create_time);
        main.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, byCreation);
        idle();
        assertTrue(listed(0).get(0).trigger instanceof app.trigger.BatteryTrigger);
        assertEquals(RulesListAdapter.SortListMethod.RuleCreationOrder.ordinal(),
                (int) AppUtils.getPref(main, "SettingsCollection", main.getString(R.string.setting_rules_sort_method), 0));
    }

    @Test
    public void tabsKeepTheirOrderWhenTheScreenIsRecreated() {
        org.robolectric.android.controller.ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("start_fragment", R.id.nav_my_rules)).setup();
        idle();
        screen.recreate();                                               // rotation: the pager had made page 1 first
        idle();
        MyRulesFragment restored = (MyRulesFragment) screen.get().getSupportFragmentManager().findFragmentByTag(MyRulesFragment.class.getName());
        assertEquals(myRules.pagerAdapter.getCount(), restored.pagerAdapter.getCount());
        for (int i = 0; i < myRules.pagerAdapter.getCount(); i++) {
            assertEquals(myRules.pagerAdapter.getPageTitle(i), restored.pagerAdapter.getPageTitle(i));
        }
    }

    /** Each edit goes back to the card that asked for it, however many edits came before. */
    @Test
    public void editingTwiceKeepsOneRule() {
        createRule("Battery Level Trigger", "30", "Vibrate Action", null);
        for (String name : new String[] {"First name", "Second name"}) {
            tap(card(), R.id.toolbarBtnEditRule);
            ShadowActivity.IntentForResult launched = shadowOf(main).getNextStartedActivityForResult();
            while (!EditRuleActivity.class.getName().equals(launched.intent.getComponent() == null ? null : launched.intent.getComponent().getClassName())) {
                launched = shadowOf(main).getNextStartedActivityForResult();
            }
            EditRuleActivity editor = Robolectric.buildActivity(EditRuleActivity.class, launched.intent).setup().get();
            idle();
            ((android.widget.EditText) editor.findViewById(R.id.txtRuleDescription)).setText(name);
            shadowOf(editor).clickMenuItem(R.id.menu_item_save_rule);
            idle();
            shadowOf(main).receiveResult(launched.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
            idle();
        }
        assertEquals(1, RulesManagerNew.numOfRules());
        assertEquals("Second name", RulesManagerNew.getRules().get(0).description);
    }
}
