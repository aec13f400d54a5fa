package rules;

import DorneRio.BaseClasses.Rule;
import DorneRio.Services.LogServices;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.format.Time;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.time.DurationUnit;

import app.core.AppLog;
import app.data.TimedString;
import app.data.Trigger;
import app.trigger.CompositeTrigger;
import app.trigger.TimeTrigger;
import app.database.DorneRioDbHelper;
import ixriNor.mainPackage.AppContextHolder;
import ixriNor.mainPackage.MessagesFromServiceToApp;
import ixriNor.mainPackage.RulesManagerNew;

/**
 * Helpers over lists of rules: parsing a rules backup, the triggered-rules history, backups and
 * upcoming executions.
 */
public final class RuleListUtils {

    private static final String TABLE_TRIGGERED_RULES_HISTORY = "t_triggered_rules_history";

    /**
     * Parses a series of &lt;Rule&gt;…&lt;/Rule&gt; elements (the body of a rules backup after
     * its version tag) in order. A rule that fails to load is logged and left out. Never null.
     */
    public static ArrayList<Rule> parseRules(String xml) {
        ArrayList<Rule> rules = new ArrayList<>();
        if (xml == null) {
            return rules;
        }

        int pos = 0;
        while (true) {
            int start = xml.indexOf("<Rule>", pos);
            if (start < 0) {
                break;
            }
            int end = xml.indexOf("</Rule>", start);
            if (end < 0) {
                break;
            }
            String ruleXml = xml.substring(start + "<Rule>".length(), end);
            pos = end + "</Rule>".length();
            try {
                Rule rule = Rule.fromXml(ruleXml);
                if (rule != null) {
                    rules.add(rule);
                } else {
                    AppLog.warning("Skipping rule that could not be loaded {" + ruleXml + "}");
                }
            } catch (Exception e) {
                AppLog.log(LogServices.LogSeverity.Error, "Error parsing rule {" + ruleXml + "}", e);
            }
        }

        return rules;
    }

    /**
     * The triggered-rules history, newest first. Null when there is no context or the query fails.
     */
    public static ArrayList<TimedString> getTriggeredRulesHistory() {
        Context context = AppContextHolder.appContext;
        if (context == null) {
            return null;
        }

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DorneRioDbHelper.tableUri(context, TABLE_TRIGGERED_RULES_HISTORY),
                    new String[]{"rule_id", "time"}, null, null, "time DESC");
            if (cursor == null) {
                return null;
            }
            ArrayList<TimedString> history = new ArrayList<>();
            int ruleIdIdx = cursor.getColumnIndex("rule_id");
            int timeIdx = cursor.getColumnIndex("time");
            while (cursor.moveToNext()) {
                Time time = new Time();
                time.parse(cursor.getString(timeIdx));
                history.add(new TimedString(cursor.getString(ruleIdIdx), time));
            }
            return history;
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error loading triggered rules history", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Records that the rule ran now (history row and daily count) and tells the app's screens, when
     * its process runs, so the history list and charts add the record.
     */
    public static void markRuleTriggered(Context context, String ruleId) {
        if (context == null) {
            AppLog.log(LogServices.LogSeverity.Error, "Marking rule triggered called with null context");
            return;
        }
        try {
            Time now = new Time();
            now.setToNow();
            TimedString record = new TimedString(ruleId, now);
            DorneRioDbHelper.recordTriggeredRule(context, record);

            if (MessagesFromServiceToApp.isAppProcessRunning(context)) {
                Intent intent = new Intent("com.lorlara.dornerio.SERVICE_TO_APP_MESSAGE");
                intent.putExtra("extra_msg_type", 2);
                intent.putExtra("extra_data", ruleId + ";" + now.format2445());
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error recording triggered rule {" + ruleId + "}", e);
        }
    }

    /**
     * Writes a local backup of the loaded rules; returns its path, or null when there is nothing
     * to back up or writing failed.
     */
    public static String createRulesBackup(Context context) throws FileNotFoundException {
        return RulesManagerNew.backupRules(context);
    }

    /**
     * The next scheduled run of each enabled, listening rule with a time trigger (also inside a
     * composite trigger), earliest first. Never null.
     */
    public static ArrayList<TimedString> getUpcomingExecutions() {
        ArrayList<TimedString> upcoming = new ArrayList<>();
        ArrayList<Rule> rules = RulesManagerNew.rules;
        if (rules == null) {
            return upcoming;
        }

        for (Rule rule : new ArrayList<>(rules)) {
            if (rule == null || !rule.enabled || rule.context == null) {
                continue;
            }
            List<Trigger> triggers = new ArrayList<>();
            if (rule.trigger instanceof CompositeTrigger) {
                triggers.addAll(((CompositeTrigger) rule.trigger).getLeafTriggers());
            } else {
                triggers.add(rule.trigger);
            }
            for (Trigger trigger : triggers) {
                // intentAction is "DorneRio.TimeTrigger.<scheduled at>.<next run>" once the alarm
                // is armed.
                if (trigger instanceof TimeTrigger && ((TimeTrigger) trigger).intentAction != null) {
                    String intentAction = ((TimeTrigger) trigger).intentAction;
                    try {
                        Time next = new Time();
                        next.parse(intentAction.substring(intentAction.lastIndexOf('.') + 1));
                        upcoming.add(new TimedString(rule.ruleId, next));
                    } catch (Exception e) {
                        AppLog.warning("Can't read next execution time of rule {" + rule.ruleId + ", " + intentAction + "}");
                    }
                }
            }
        }

        Collections.sort(upcoming, (a, b) -> Time.compare(a.time, b.time));
        return upcoming;
    }

    /**
     * value in unit, as milliseconds.
     */
    public static long toDurationMillis(int value, DurationUnit unit) {
        return TimeUnit.valueOf(unit.name()).toMillis(value);
    }
}
