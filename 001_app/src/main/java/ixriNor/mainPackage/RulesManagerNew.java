/*
 * Keeps the app's rules as a static in-memory list that mirrors the t_rule table, and handles
 * loading, saving, deleting, enabling, backing up and looking up rules. Each change updates both
 * the cached list and the database. Most changes then refresh widgets and send a numbered message
 * to the service, and both steps are skipped while suppressNotifications is set. The
 * RefreshRulesEvent posted on the default EventBus is never skipped. Loading runs on a
 * single-thread executor, and progress subscribers are registered on that same bus.
 * RulesManagerState tracks the lifecycle, and startListeningOnAllRules moves it through
 * StartListening to Ready.
 */
package ixriNor.mainPackage;

import DorneRio.BaseClasses.Rule;
import DorneRio.Services.LogServices;

import app.tasks.CompositeAction;
import app.tasks.PluginAction;
import app.tasks.ActionUtils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.format.Time;

import androidx.annotation.NonNull;

import app.listeners.BackgroundTask3;
import app.listeners.RulesProgressSubscriber;
import app.listeners.CounterHolder;

import app.data.ActivePeriod;
import app.data.Action;
import app.data.Trigger;

import events.RefreshRulesEvent;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.DeflaterOutputStream;

import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppLog;
import app.core.TaskRunner;

import app.trigger.BootTrigger;
import app.trigger.CompositeTrigger;
import app.trigger.PluginTrigger;

import app.database.DorneRioDbHelper;

import org.greenrobot.eventbus.EventBus;


/**
 * Declared abstract and used only through its static members, so every caller shares one copy of
 * the list and the flags.
 */
public abstract class RulesManagerNew {

    /**
     * One task instance is shared, and every loadRules call queues this same object again.
     */
    public static final LoadRulesAsyncTask loadRulesTask = new LoadRulesAsyncTask();
    public static boolean initialized = false;
    /** Set once the rules-loading progress screen was shown, so it shows at most once. */
    public static boolean loadRulesProgressShown = false;
    /**
     * Stays null until a load or the first addRule, loadRule or updateRule creates it. Most
     * readers treat null as "no rules" and return -1, 0 or null.
     */
    public static ArrayList<Rule> rules = null;
    /**
     * While true, widget refreshes and service messages for single rules are skipped.
     * addRulesFromBackupFile sets it so that a batch sends one refresh at the end.
     */
    public static boolean suppressNotifications = false;

    /**
     * Read and written only under the RulesManagerState.class monitor through setState and
     * getCurrentState. That lock is separate from the RulesManagerNew.class monitor taken by the
     * synchronized static methods.
     */
    public static RulesManagerState state = RulesManagerState.Uninitialized;

    /**
     * Starts a background load. The callback is handed to EventBus.getDefault().register before the task is queued.
     * Scheduling errors are logged and not rethrown.
     */
    public static void loadRules(Context p_context, RulesProgressSubscriber p_loadRulesCallback) {
        // Registering first means the subscriber is already on the bus before the task can post
        // any progress.
        EventBus.getDefault().register(p_loadRulesCallback);
        // Only an Activity context can run BackgroundTask3 on its UI thread, so any other context
        // skips this step.
        if (p_context instanceof Activity) {
            ((Activity) p_context).runOnUiThread(new BackgroundTask3(p_context, 0));
        }

        try {
            // A new executor is made for each call. shutdown() right after execute still lets the
            // queued task run, and then the thread ends.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            // The application context is passed so that the background task holds no reference to
            // a calling Activity.
            Context[] contexts = {p_context.getApplicationContext()};
            executor.execute(new TaskRunner(loadRulesTask, contexts, 0));
            executor.shutdown();
        } catch (Exception ex) {
            AppLog.log(LogServices.LogSeverity.Error, "Error running loadRulesAsyncTask", ex);
        }
    }

    public synchronized static void addRule(Rule newRule) {
        if (rules == null) rules = new ArrayList<>();
        // Appends at the end. saveRule with true then sends message 1 for a new rule unless
        // notifications are suppressed.
        rules.add(rules.size(), newRule);
        saveRule(newRule, true /* new rule, not update */);
    }

    public synchronized static void addRulesFromBackupFile(ArrayList<Rule> loadedRules,
                                                           boolean[] selectedRules,
                                                           boolean overwrite) {

        // Remove unselected rules
        for (int tempIndex = selectedRules.length - 1;
             tempIndex >= 0;
             tempIndex--) {

            // The loop runs backwards so that removing one index does not shift the indices still
            // to be checked. For example, [true,false,true] removes index 1 and leaves two rules.
            // selectedRules must not be longer than loadedRules, or remove throws.
            if (!selectedRules[tempIndex]) { loadedRules.remove(tempIndex); }
        }

        // Turned on so that every delete and save below skips its own widget refresh and service
        // message. The finally block turns it off even if one of them throws.
        suppressNotifications = true;
        try {

        // Delete existing rules if user is replacing existing ones
        if (overwrite && rules != null) {
            // Each cached rule is tried once. If a delete leaves a rule in place, it stays cached.
            for (Rule tempRule : new ArrayList<>(rules)) {
                String tempRuleId = tempRule.ruleId;
                deleteRule(tempRuleId);
            }
        }

        // Going over imported rules & save
        for (Rule tempLoadedRule : loadedRules) {
            // getIndexOfRule can also match a numeric id against a rule hash, so an imported rule
            // may replace a cached rule whose id differs.
            int oldRuleIndex = getIndexOfRule(tempLoadedRule.ruleId);
            if (-1 != oldRuleIndex) {
                // Rule already exists - replace it
                updateRule(oldRuleIndex, tempLoadedRule);
            } else {
                // Add new rule to list
                addRule(tempLoadedRule);
            }
        }

        } finally {
            suppressNotifications = false;
        }

        // One refresh message for the whole batch takes the place of the suppressed per-rule
        // messages.
        MessagesFromServiceToApp.sendRefreshRulesMessage(AppContextHolder.appContext);
        if (!suppressNotifications) DorneRioWidgetProvider.refreshWidgets();

        // Notify service to refresh rules
        AppLog.debug("notifyServiceRefreshRules()");
        MessagesFromAppToService.sendMessage(100, null);
    }

    public static void serializeRules(OutputStream p_outputStream) throws IOException {
        // Output is the version tag followed by one Rule element per rule, for example
        // "<Version>1</Version><Rule>…</Rule><Rule>…</Rule>". A rule that fails to serialize is
        // logged and left out. rules must be non-null here.
        String serializedRules = "<Version>1</Version>";
        for (Rule tempRule : rules) {
            try {
                serializedRules += "<Rule>" + tempRule.serialize() + "</Rule>";
            } catch (Exception ex) {
                AppLog.log(LogServices.LogSeverity.Error, "Error serializing rule for backup", ex);
            }
        }

        if (serializedRules != null) {
            // getBytes() uses the platform default charset.
            byte[] serializedRulesBytes = serializedRules.getBytes();
            // The text is written deflate-compressed in zlib format, so a reader must inflate it
            // before parsing.
            DeflaterOutputStream deflaterStream = new DeflaterOutputStream(p_outputStream);
            try {
                deflaterStream.write(serializedRulesBytes);
            } finally {
                try {
                    // Closing the deflater writes the final compressed block. The caller's stream
                    // is then closed in an inner finally, so it closes even if finishing fails.
                    deflaterStream.close();
                } finally {
                    p_outputStream.close();
                }
            }
        }
        p_outputStream.close();
    }

    public synchronized static String backupRules(Context p_context, Uri uriTarget) throws FileNotFoundException {
        // A FileNotFoundException from opening the Uri reaches the caller. Only IOExceptions
        // during writing are caught, and those return null.
        OutputStream tempOutputStream = p_context.getContentResolver().openOutputStream(uriTarget);

        try {
            serializeRules(tempOutputStream);
            return uriTarget.toString();
        } catch (IOException ex) {
            AppLog.error("Failed backup to Uri " + uriTarget.toString(), ex);
        }

        return null;
    }

    public static int getRuleIndexByHash(int p_ruleHashId) {
        Rule tempRule;
        if (rules != null) {
            for (int tempIndex = 0; tempIndex < rules.size(); tempIndex++) {
                tempRule = rules.get(tempIndex);
                // The hash is the sum of the character codes of the serialized action plus those
                // of the serialized trigger. For example, "ab" and "c" give 97+98+99 = 294.
                // Different rules can share a sum, and the first one in list order wins.
                int hash = AppUtils.sumCharCodes(tempRule.action.serialize()) + AppUtils.sumCharCodes(tempRule.trigger.serialize());
                if (hash == p_ruleHashId) return tempIndex;
            }
        }

        return -1;
    }

    /**
     * True if the rule's action or trigger is a plugin, or if a composite holds a plugin leaf. A
     * composite action is searched whether or not the trigger is composite.
     */
    public static boolean usesPlugins(Rule p_rule) {
        if (PluginAction.class.isInstance(p_rule.action) || PluginTrigger.class.isInstance(p_rule.trigger)) {
            return true;
        } else if (CompositeTrigger.class.isInstance(p_rule.trigger)) {
            List<Trigger> triggersList = ((CompositeTrigger) p_rule.trigger).getLeafTriggers();
            for (Trigger tempTrigger : triggersList) {
                if (PluginTrigger.class.isInstance(tempTrigger)) return true;
            }
        }
        if (CompositeAction.class.isInstance(p_rule.action)) {
            List<Action> actionsList = ((CompositeAction) p_rule.action).flattenActions();
            for (Action tempAction : actionsList) {
                if (PluginAction.class.isInstance(tempAction)) return true;
            }
        }

        return false;
    }

    public synchronized static void deleteRule(String p_id) {
        try {
            if (rules != null) {
                // The index comes from getIndexOfRule, so a numeric p_id can also select a rule by
                // its hash.
                int index = getIndexOfRule(p_id);
                if (-1 != index) {
                    Rule tempRule = rules.get(index);
                    if (tempRule != null) {
                        if (null != AppContextHolder.appContext) {
                            // The rule's log rows are removed before the rule row. If there is no
                            // context, this step is skipped and the DB delete below still runs.
                            DorneRioDbHelper.deleteRuleLogs(AppContextHolder.appContext,
                                    tempRule.ruleId);
                        } else {
                            AppLog.log(LogServices.LogSeverity.Error, "clear rule history called with null context");
                        }

                        // Delete in DB
                        int numRemoved = DorneRioDbHelper.deleteRule(AppContextHolder.appContext, tempRule.ruleId);

                        // We expect that exactly one row will be deleted.
                        if (1 != numRemoved) {
                            // A row count other than one is only logged. Removal from the cache
                            // and the notifications still go ahead.
                            AppLog.warning("Deleting rule (" + p_id + ") resulted in " + numRemoved + " deleted rows");
                        }

                        // Remove from app's cache
                        removeRule(index);

                        // After the widget refresh, message 3 goes to the service unless
                        // suppressed. RefreshRulesEvent(4) is posted in every case.
                        if (!suppressNotifications) DorneRioWidgetProvider.refreshWidgets();

                        // Notify the service itself
                        notifyServiceRuleDeleted(tempRule.ruleId);

                        // Notify listeners that the rules list changed
                        EventBus.getDefault().post(new RefreshRulesEvent(4));

                        // It's over...
                        AppLog.info("Rule deleted successfully (" + p_id + ")");
                    }
                } else {
                    AppLog.log(LogServices.LogSeverity.Warning, "Trying to delete rule that can't be found");
                }
            } else {
                AppLog.log(LogServices.LogSeverity.Warning, "Trying to delete rule when no rules are loaded");
            }
        } catch (Exception ex) {
            // Exceptions are logged and not rethrown, so callers get no sign that the delete
            // failed.
            AppLog.error("Failed deleting rule (" + p_id + ")", ex);
        }
    }

    public static void notifyServiceRuleChanged(String p_ruleId) {
        // Sends message 2 with the rule id. Nothing is sent during a batch import.
        if (!suppressNotifications) {
            AppLog.debug("notifyServiceRuleChanged(id=" + p_ruleId + ")");
            MessagesFromAppToService.sendMessage(2, p_ruleId);
        }
    }

    public static void notifyServiceRuleDeleted(String p_ruleId) {
        // Sends message 3 with the rule id. Nothing is sent during a batch import.
        if (!suppressNotifications) {
            AppLog.debug("notifyServiceRuleDeleted(id=" + p_ruleId + ")");
            MessagesFromAppToService.sendMessage(3, p_ruleId);
        }
    }

    public static void setState(RulesManagerState p_state) {
        // The enum class object is the lock, so this write is ordered against getCurrentState but
        // not against the synchronized methods, which lock RulesManagerNew.class.
        synchronized (RulesManagerState.class) {
            RulesManagerNew.state = p_state;
        }
    }

    public static RulesManagerState getCurrentState() {
        synchronized (RulesManagerState.class) {
            return state;
        }
    }

    public synchronized static int getIndexOfRule(String p_ruleId) {
        if (rules != null) {
            for (int tempIndex = 0; tempIndex < rules.size(); tempIndex++) {
                // p_ruleId must be non-null, because compareTo throws outside the try.
                if (rules.get(tempIndex).ruleId.compareTo(p_ruleId) == 0) return tempIndex;
            }

            try {
                // Used only when no rule id matches exactly. A numeric id is then tried as a hash,
                // so "294" with no rule of that id would select the rule whose sum is 294. A
                // non-numeric id throws NumberFormatException, which is caught, and the method
                // returns -1.
                return getRuleIndexByHash(Integer.valueOf(p_ruleId));
            } catch (Exception ex) {
                // Ignore
            }
        }
        return -1;
    }

    public static Rule getRule(String p_ruleId) {
        // Not synchronized, and it matches only the exact ruleId with no hash fallback. Any
        // exception, such as one from a null id, gives null.
        try {
            if (rules != null) {
                for (int tempIndex = 0; tempIndex < rules.size(); tempIndex++) {
                    Rule tempRule = rules.get(tempIndex);
                    if (tempRule.ruleId.compareTo(p_ruleId) == 0) return tempRule;
                }
            }
        } catch (Exception ex) {
            // Ignore
        }
        return null;
    }

    public synchronized static int getRuleIndexByGlobalId(long p_globalRuleId) {
        if (rules != null) {
            for (int tempIndex = 0; tempIndex < rules.size(); tempIndex++) {
                Rule tempRule = rules.get(tempIndex);
                // Rules without a global id are skipped and cannot match.
                if (tempRule.globalRuleId != null && tempRule.globalRuleId.longValue() == p_globalRuleId) {
                    return tempIndex;
                }
            }
        }

        return -1;
    }

    public synchronized static int getRuleIndexByRuleId(String p_ruleId) {
        if (rules != null) {
            for (int tempIndex = 0; tempIndex < rules.size(); tempIndex++) {
                Rule tempRule = rules.get(tempIndex);
                // Null rules and null ids are skipped. Unlike getIndexOfRule, there is no hash
                // fallback.
                if (tempRule != null && tempRule.ruleId != null && tempRule.ruleId.compareTo(p_ruleId) == 0) {
                    return tempIndex;
                }
            }
        }
        return -1;
    }

    public synchronized static ArrayList<Rule> getRules() {
        // Returns the same list object held in rules, which may be null. Changes made through it
        // bypass the database and the notifications.
        return rules;
    }

    /**
     * Counts rows in t_rule. Counters: first is all rows, second is active, third is enabled but
     * outside its active period, and fourth is disabled. With p_skipPeriodCheck, every enabled
     * rule counts as active. AppContextHolder.appContext must be set.
     */
    public static CounterHolder getRulesStatsFromDb(boolean p_skipPeriodCheck) {
        // Reads the table directly rather than the cache, and asks for only the three columns used
        // below.
        Cursor c = AppContextHolder.appContext.getContentResolver().query(DorneRioDbHelper.tableUri(AppContextHolder.appContext, "t_rule"),
                new String[]{"id", "enabled", "active_period"},
                null,
                null,
                null);

        CounterHolder stats = new CounterHolder();
        if (c != null) {
            int ruleIdColIndex = c.getColumnIndex("id");
            int enabledColIndex = c.getColumnIndex("enabled");
            int activePeriodColIndex = c.getColumnIndex("active_period");

            String tempActivePeriod;

            while (c.moveToNext()) {
                // Each row increments first and exactly one of second, third or fourth, so first
                // equals the sum of the other three.
                stats.first++;

                // Is rule enabled?
                if (!Boolean.valueOf(c.getString(enabledColIndex))) {
                    // Boolean.valueOf treats only the text "true" (any case) as true, so a null or
                    // any other value counts the rule as disabled.
                    stats.fourth++;
                } else {
                    // Rule is enabled, is it active?
                    if (!p_skipPeriodCheck) {
                        try {
                            // A null column means the rule has no period and counts as active.
                            tempActivePeriod = c.getString(activePeriodColIndex);
                            if (null == tempActivePeriod) {
                                // No active period means active for sure
                                stats.second++;
                            } else {
                                // Active period means we have to check for it
                                ActivePeriod tempActivePeriodObj = Rule.parseActivePeriod(tempActivePeriod);
                                String tempRuleId = c.getString(ruleIdColIndex);
                                // A parse result of null or a missing id counts the rule as
                                // enabled but inactive.
                                if (tempActivePeriodObj != null && tempRuleId != null && tempActivePeriodObj.isActiveNow(tempRuleId)) {
                                    stats.second++;
                                } else {
                                    stats.third++;
                                }
                            }
                        } catch (Exception ex) {
                            // Any error while parsing or checking the period also counts the rule
                            // as enabled but inactive.
                            stats.third++;
                        }
                    } else {
                        stats.second++;
                    }
                }
            }
            c.close();
        }

        return stats;
    }

    public static Rule loadRule(String p_ruleId) {
        Rule rule = null;
        // Asks for every column of the one row matching the id. Only the first row, if any, is
        // used.
        Cursor c = AppContextHolder.appContext.getContentResolver().query(DorneRioDbHelper.tableUri(AppContextHolder.appContext, "t_rule"),
                null,
                "id=?",
                new String[]{p_ruleId},
                null);

        if (c != null) {
            if (c.moveToFirst()) {
                rule = Rule.fromCursor(c);
            }

            c.close();
        }

        if (rule != null) {
            // If a cached rule with this id exists, it is replaced in place and keeps its
            // position. Otherwise the rule is appended. A missing row leaves the cache unchanged
            // and returns null.
            int ruleIndex = getRuleIndexByRuleId(p_ruleId);
            if (ruleIndex > -1) {
                // Existing rule - replace
                rules.set(ruleIndex, rule);
            } else {
                // Used to be a new rule - add to cache
                if (rules == null) rules = new ArrayList<>();
                rules.add(rules.size(), rule);
            }
        }

        return rule;
    }

    public synchronized static boolean loadRulesFromDB(@NonNull Context p_context,
                                                       boolean p_forceLoad,
                                                       RulesProgressSubscriber p_loadRulesCallback) {
        AppLog.debug("loadRulesFromDB() called with: "
                + "getCurrentState() = [" + getCurrentState() + "], loadRulesAsyncTask = [" + loadRulesTask
                + "], p_context = [" + p_context
                + "], p_forceLoad = [" + p_forceLoad
                + "], p_loadRulesCallback = [" + p_loadRulesCallback + "]");

        boolean rulesLoaded = false;

        // Returns true only when the state already shows loaded rules. In every other path a load
        // is started or is running, and the callback has been registered.
        if (!p_forceLoad) {
            // Not forcing load. If state is "Ready", "Rules Loaded" or "Start Listening" rules are essentially loaded.
            switch (getCurrentState()) {
                case LoadingFromDb:
                    // Rules are loading, just subscribe to callback
                    EventBus.getDefault().register(p_loadRulesCallback);
                    break;

                case Ready:
                case RulesLoaded:
                case StartListening:
                    // Rules are essentially already loaded
                    rulesLoaded = true;
                    // Nothing to do - send callback to UI
                    EventBus.getDefault().unregister(p_loadRulesCallback);
                    break;

                case Uninitialized:
                    // loadRules registers the callback itself before it queues the task.
                    loadRules(p_context, p_loadRulesCallback);
                    break;
            }
        } else {
            // Force load means that we need to reload rules
            loadRules(p_context, p_loadRulesCallback);
        }

        return rulesLoaded;
    }

    // Total Rules runtime stats
    public static int numOfActiveRules() {
        // Counts enabled rules with no period or a period that is active now. An exception stops
        // the loop and returns the count reached so far.
        int active = 0;
        if (rules != null) {
            try {
                for (Rule tempRule : rules) {
                    if (tempRule.enabled) {
                        if (tempRule.activePeriod == null || tempRule.activePeriod.isActiveNow(tempRule.ruleId))
                            active++;
                    }
                }
            } catch (Exception ex) {
                // Do nothing
            }
        }
        return active;
    }

    public static int numOfDisabledRules() {
        // Counts the rules whose enabled flag is false.
        int disabled = 0;
        if (rules != null) {
            try {
                for (Rule tempRule : rules) {
                    if (!tempRule.enabled) disabled++;
                }
            } catch (Exception ex) {
                // Do nothing
            }
        }

        return disabled;
    }

    public static int numOfInactiveRules() {
        // Counts enabled rules whose period exists but is not active now. Without exceptions,
        // active plus inactive plus disabled equals numOfRules().
        int inactive = 0;
        if (rules != null) {
            try {
                for (Rule tempRule : rules) {
                    if (tempRule.enabled && tempRule.activePeriod != null &&
                            !tempRule.activePeriod.isActiveNow(tempRule.ruleId))
                        inactive++;
                }
            } catch (Exception ex) {
                // Do nothing
            }
        }

        return inactive;
    }

    public static int numOfRules() {
        return (rules != null) ? rules.size() : 0;
    }

    public static synchronized void refreshRulesWithPlugins() {
        // Only rules that use plugins are re-read from the database. The others keep their cached
        // objects.
        if (rules != null && AppContextHolder.appContext != null) {
            Rule tempRule;
            for (int tempIndex = 0; tempIndex < rules.size(); tempIndex++) {
                tempRule = rules.get(tempIndex);
                if (usesPlugins(tempRule)) {
                    Rule tempNewRule = DorneRioDbHelper.getRule(AppContextHolder.appContext, tempRule.ruleId);
                    if (tempNewRule != null) {
                        // Update in this process.
                        rules.set(tempIndex, tempNewRule);
                        if (DorneRioServiceStartup.isServiceProcess()) {
                            // We are in the service process.
                            // update in the service.
                            tempRule.stopListening(AppContextHolder.appContext);
                            if (tempNewRule.enabled) {
                                tempNewRule.startListening(AppContextHolder.appContext);
                            }
                        } else {
                            // We are in the Gui process.
                            // Notify Service to reload this rule.
                            notifyServiceRuleChanged(tempRule.ruleId);
                        }
                    }
                }
            }
        }
    }

    public synchronized static int removeRule(int p_ruleIndex) {
        // An index out of range, or a null entry, returns -1 and changes nothing.
        if (rules != null && (p_ruleIndex > -1 && p_ruleIndex < rules.size())) {
            Rule tempRule = rules.get(p_ruleIndex);
            if (tempRule != null) {
                // Rule should stop listening for triggers before removal
                tempRule.cancelDelayedExecution();
                tempRule.unregisterReceivers(AppContextHolder.appContext);
                tempRule.stopListening(AppContextHolder.appContext);
                rules.remove(p_ruleIndex);
                // On success, the index that was removed is returned.
                return p_ruleIndex;
            }
        }
        return -1;
    }

    public synchronized static int removeRule(String p_ruleId) {
        return removeRule(getRuleIndexByRuleId(p_ruleId));
    }

    /**
     * Does nothing but log if AppContextHolder.appContext is null. The UI refresh event is posted even while
     * notifications are suppressed.
     */
    public static void saveRule(Rule p_rule, boolean p_isNewRule) {
        if (AppContextHolder.appContext != null) {
            // The database write happens before any notification, so the service can read the
            // saved row when it gets the message.
            DorneRioDbHelper.saveRule(AppContextHolder.appContext, p_rule);

            if (!suppressNotifications) DorneRioWidgetProvider.refreshWidgets();

            // We're done
            AppLog.info("Rule saved successfully (" + p_rule.ruleId + ")");

            if (p_isNewRule) {
                // New rule
                if (!suppressNotifications) {
                    AppLog.debug("notifyServiceNewRule(id=" + p_rule.ruleId + ")");
                    // Message 1 marks a new rule. An update goes through notifyServiceRuleChanged,
                    // which sends message 2.
                    MessagesFromAppToService.sendMessage(1, p_rule.ruleId);
                }
            } else {
                // Rule already existed
                notifyServiceRuleChanged(p_rule.ruleId);
            }

            // refresh ui
            EventBus.getDefault().post(new RefreshRulesEvent(4));
        } else {
            AppLog.log(LogServices.LogSeverity.Error, "Saving rule to DB with NULL context");
        }
    }

    public synchronized static void setRuleEnabled(String p_id, boolean p_enabled) {
        try {
            if (rules != null) {
                int index = getIndexOfRule(p_id);
                if (-1 != index) {
                    Rule tempRule = rules.get(index);
                    // Nothing is saved or sent when the flag already has the requested value.
                    if (tempRule != null && p_enabled != tempRule.enabled) {
                        tempRule.enabled = p_enabled;
                        // Saved as an update, so the service gets message 2 for this rule.
                        saveRule(tempRule, false);
                    }
                } else {
                    AppLog.log(LogServices.LogSeverity.Warning, "Trying to disable rule that can't be found");
                }
            } else {
                AppLog.log(LogServices.LogSeverity.Warning, "Trying to disable rule when no rules are loaded");
            }
        } catch (Exception ex) {
            AppLog.error("Failed setting rule enabled (" + p_id + ", " + p_enabled + ")", ex);
        }
    }

    public synchronized static void startListeningOnAllRules() {
        try {
            // The state is set before any rule starts. If an exception escapes below, the state
            // stays StartListening.
            setState(RulesManagerState.StartListening);
            if (null != rules) {
                AppLog.debug("RulesManager: Start listening on all rules - Phase 1");
                for (Rule tempRule : rules) {
                    if (tempRule != null) {
                        try {
                            tempRule.startListening(AppContextHolder.appContext);
                        } catch (Exception e) {
                            // A rule that fails to start is logged, and the remaining rules still
                            // start.
                            AppLog.logError("Error start listening to rule (" + tempRule.serialize() + ")", e);
                        }
                    }
                }

                AppLog.debug("RulesManager: Start listening on all rules - Phase 2");
                // Boot triggers are notified only after every rule has tried to start listening.
                BootTrigger.notifyBootTriggers();

                AppLog.debug("RulesManager: Start listening on all rules - Phase 3");
            }
            // Ready is reached even when rules is null.
            setState(RulesManagerState.Ready);
        } catch (Exception e) {
            AppLog.logError("RulesManager: Error start listening on all rules", e);
        }
    }

    public synchronized static void stopListeningOnAllRules() {
        if (rules != null) {
            for (Rule tempRule : rules) {
                // Only listeners are stopped. The list and the state are left unchanged.
                tempRule.stopListening(AppContextHolder.appContext);
            }

            AppLog.debug("RulesManager: Stopped listening on all rules");
        }
    }

    public synchronized static void updateRule(int p_index, Rule p_rule) {
        // Removing the old entry also stops its listeners and delayed work. The new rule then goes
        // into the same slot, so updating index 2 of [a,b,c,d] gives [a,b,new,d]. p_index must be
        // between 0 and the list size, or add throws.
        removeRule(p_index);
        if (rules == null) rules = new ArrayList<Rule>();
        rules.add(p_index, p_rule);
        // Saved as an update, which sends message 2 unless suppressed.
        saveRule(p_rule, false);
    }

    public synchronized static boolean validateNoCyclicRules(Rule p_rule) {
        return validateNoCyclicRules(p_rule, -1);
    }

    /**
     * Runs a breadth-first search from p_rule. The triggers taken from a rule's
     * action.getRequiredPermissions() lead to every rule whose trigger equals one of them, or
     * whose composite trigger holds one as a leaf. Reaching a rule already marked visited returns
     * false, even through a separate path. p_skipIndex leaves out one cached index, and -1 checks
     * all of them. A null p_rule returns false.
     */
    public synchronized static boolean validateNoCyclicRules(Rule p_rule, int p_skipIndex) {
        if (p_rule != null) {
            // Generate a list whose triggers should be checked and put the main rule there
            List<Rule> rulesListForVerification = new ArrayList<Rule>();

            if (rules != null) {
                rulesListForVerification.addAll(rules);
            }

            // p_rule goes last, so its index is size−1 and is marked visited before the search
            // starts. A path leading back to it is reported as a cycle.
            rulesListForVerification.add(p_rule);

            // Create visitedRules array and initialize all nodes to false (except main rule, that gets intialized as true)
            boolean[] visitedRules = new boolean[rulesListForVerification.size()];
            visitedRules[rulesListForVerification.size() - 1] = true;

            // Create rules check queue and put main rule on it
            List<Rule> rulesQueue = new ArrayList<Rule>();
            rulesQueue.add(p_rule);

            Rule tempCheckedRule;
            List<Trigger> tempTriggersList;
            List<Trigger> tempLeafTriggersList;
            Trigger tempCheckedRuleTrigger;
            while (rulesQueue.size() > 0) {
                tempCheckedRule = rulesQueue.get(0);
                // Removing the head of the queue after reading it gives first-in, first-out order.
                tempTriggersList = tempCheckedRule.action.getRequiredPermissions();
                rulesQueue.remove(0);

                if (tempTriggersList != null) {
                    // Going over all triggers and checking
                    // if they're fired by rules not yet visited
                    for (Trigger tempTrigger : tempTriggersList) {
                        for (int tempIndex = 0; tempIndex < rulesListForVerification.size(); tempIndex++) {
                            if (tempIndex == p_skipIndex) continue;

                            if (CompositeTrigger.class.isInstance(rulesListForVerification.get(tempIndex).trigger)) {
                                tempLeafTriggersList = ((CompositeTrigger) rulesListForVerification.get(tempIndex).trigger).getLeafTriggers();
                                tempCheckedRuleTrigger = rulesListForVerification.get(tempIndex).trigger;
                                if ((tempLeafTriggersList != null && tempLeafTriggersList.contains(tempTrigger)) ||
                                        tempCheckedRuleTrigger.equals(tempTrigger)) {
                                    if (visitedRules[tempIndex]) {
                                        // Example: p_rule lists trigger T and rule 0 has trigger
                                        // T, so rule 0 is visited. If rule 0 then lists p_rule's
                                        // trigger, the last index is matched while already
                                        // visited, and the method returns false.
                                        return false;
                                    } else {
                                        visitedRules[tempIndex] = true;
                                        rulesQueue.add(rulesListForVerification.get(tempIndex));
                                    }
                                }
                            } else {
                                // Plain triggers match only through equals with a trigger from the
                                // list.
                                if (rulesListForVerification.get(tempIndex).trigger.equals(tempTrigger)) {
                                    if (visitedRules[tempIndex]) {
                                        return false;
                                    } else {
                                        visitedRules[tempIndex] = true;
                                        rulesQueue.add(rulesListForVerification.get(tempIndex));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Writes to the app's external files dir under DorneRio/Backups, named by local time as
     * year-month-day-hour_minute_second with ".AiR". Returns null when there are no rules or the
     * file can't be created or written. Throws only when external storage is not mounted.
     */
    public static synchronized String backupRules(Context p_context) throws FileNotFoundException {
        if (rules != null && rules.size() > 0) {
            if (AppHelpers.isExternalStorageMounted()) {
                Time t = new Time();
                t.setToNow();
                // The name comes from local time, so two backups in the same second get the same
                // name.
                String backupFileName = t.format("%Y-%m-%d-%H_%M_%S") + ".AiR";

                String fileName = p_context.getExternalFilesDir(null) + "/DorneRio/Backups/" + backupFileName;

                // A null stream means the file could not be created, and the method falls through
                // to return null.
                FileOutputStream outputStream = AppHelpers.createFileOutputStream(fileName);
                if (outputStream != null) {
                    try {
                        serializeRules(outputStream);
                        // On success, the full path of the written file is returned.
                        return fileName;
                    } catch (Exception ex) {
                        AppLog.log(LogServices.LogSeverity.Error, "Error writing to backup rules file", ex);
                    }
                }
            } else {
                throw new FileNotFoundException("External storage is not ready (" + Environment.getExternalStorageState() + ")");
            }
        }

        return null;
    }

    /**
     * loadRulesFromDB treats Ready, RulesLoaded and StartListening as "rules loaded". Within this
     * class, only StartListening and Ready are set.
     */
    public enum RulesManagerState {
        Ready,
        LoadingFromDb,
        RulesLoaded,
        StartListening,
        Uninitialized
    }
}
