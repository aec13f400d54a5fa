/*
 * Persists rules, per-rule logs, trigger history with per-day trigger counts, cell-tower location
 * sets, plugin listings, preferences and referral records in a SQLite database named "dornerio" at
 * schema version 9. The SQLiteOpenHelper callbacks create or upgrade the tables and, as each table
 * appears, fill it from older file-based data such as location sets, rule XML, rule log files, the
 * history file and shared preferences. Helpers that take a Context work through the
 * ContentResolver at URIs built by tableUri, while helpers that take a SQLiteDatabase write to
 * that handle directly. Many helpers catch exceptions, log them and return null, false or nothing.
 * Cursors returned by getPref and getAppReferral stay open, and the caller must close them.
 */
package app.database;

import DorneRio.Services.PluginsServices;
import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.CellLocationWrapper.CellType;
import DorneRio.BaseClasses.Rule;
import DorneRio.Services.LogServices;
import DorneRio.Services.PluginsServices.PluginType;
import DorneRio.Services.VersionConfig.LockedFeature;
import DorneRio.mainPackage.R;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.format.Time;

import actions.PluginAction;

import app.core.AppHelpers;
import app.core.AppUtils3;
import app.core.AppLog;
import app.core.RuleInfo;
import app.data.CellTower;
import app.data.NamedCellLocationSet;
import app.data.TimedString;
import app.data.TimestampedMessage;
import filters.CrashFileFilter;
import rules.RuleListUtils;
import app.tasks.ActionUtils;
import app.trigger3.ConditionRuleItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public final class DorneRioDbHelper extends SQLiteOpenHelper {

    public static final int defaultValue = 0;

    /**
     * Each table name serves both as the SQL table name in onCreate and onUpgrade and as the last
     * path segment that tableUri appends to the content URI, so a rename must keep both uses in
     * step.
     */
    private static final String TABLE_APP_CACHE = "t_app_cache";
    private static final String TABLE_CELL_ID_LOCATION = "t_cell_id_location";
    private static final String TABLE_CELL_ID_LOCATION_CELL = "t_cell_id_location_cell";
    private static final String TABLE_RULE = "t_rule";
    private static final String TABLE_RULE_LOG = "t_rule_log";
    private static final String TABLE_LOG = "t_log";
    private static final String TABLE_APP_REFERRAL = "t_app_referral";
    private static final String TABLE_TRIGGERED_RULES_HISTORY = "t_triggered_rules_history";
    private static final String TABLE_AVAILABLE_PLUGIN = "t_available_plugin";
    private static final String TABLE_RECOMMENDED_RULES = "t_recommended_rules";
    private static final String TABLE_APP_PREFS = "t_prefs";
    private static final String TABLE_TRIGGERED_RULES_STATS = "t_triggered_rules_stats";

    /**
     * Version 9 is the schema level that onUpgrade climbs to; raising it needs a matching
     * oldVersion block there and the same schema in onCreate.
     */
    public DorneRioDbHelper(Context context) {
        super(context, "dornerio", null, 9);
    }

    public static Uri tableUri(Context context, String tableName) {
        return Uri.parse("content://" + context.getString(R.string.content_provider_authority))
                .buildUpon().appendPath(tableName).build();
    }

    /**
     * Writes one row per rule into the rule table; any failure is logged with the serialized rule
     * and swallowed, so callers get no signal that the save did not happen.
     */
    public static void saveRule(Context context, Rule rule) {
        try {
            ContentResolver contentResolver = context.getContentResolver();

            ContentValues ruleValues = new ContentValues();
            ruleValues.put("id", rule.ruleId);
            ruleValues.put("global_id", rule.globalRuleId);
            // Stored as the text "true" or "false" rather than an integer, which Rule.fromCursor
            // in getRule reads back.
            ruleValues.put("enabled", Boolean.toString(rule.enabled));
            ruleValues.put("description", rule.description);
            ruleValues.put("trigger", rule.trigger.serialize());
            ruleValues.put("action", rule.action.serialize());

            if (rule.activePeriod != null) {
                ruleValues.put("active_period", rule.activePeriod.toString());
            } else {
                ruleValues.putNull("active_period");
            }

            // The cancel trigger is only stored when a delay is set and the cancel-by-trigger
            // feature is not locked; in every other case both delay columns, or just the cancel
            // column, are written as NULL so an old value cannot linger.
            if (rule.delayExecution != null) {
                ruleValues.put("delayed_execution", rule.delayExecution.toString());

                if (!AppUtils3.isFeatureLocked(LockedFeature.CancelDelayedExecutionByTrigger)
                        && rule.cancelTrigger != null) {
                    ruleValues.put("delayed_execution_cancel_by_trigger",
                            rule.cancelTrigger.serialize());
                } else {
                    ruleValues.putNull("delayed_execution_cancel_by_trigger");
                }
            } else {
                ruleValues.putNull("delayed_execution");
                ruleValues.putNull("delayed_execution_cancel_by_trigger");
            }

            // Both a null setting and the Default setting become NULL, so only non-default popup
            // choices are kept as text.
            if (rule.showPopup != null && rule.showPopup != Rule.ShowPopupSetting.Default) {
                ruleValues.put("show_popup", rule.showPopup.toString());
            } else {
                ruleValues.putNull("show_popup");
            }

            contentResolver.insert(tableUri(context, TABLE_RULE), ruleValues);
        } catch (Exception e) {
            AppLog.error("Error saving rule to DB {" + rule.serialize() + "}", e);
        }
    }

    /**
     * Removes a location set in one batch: its cell rows first, then the location row itself; the
     * id is a long, so it is concatenated into the selection without quoting.
     */
    public static void deleteLocationSet(Context context, long locationId) {
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            operations.add(ContentProviderOperation
                    .newDelete(tableUri(context, TABLE_CELL_ID_LOCATION_CELL))
                    .withSelection("location_id=" + locationId, null)
                    .build());

            operations.add(ContentProviderOperation.newDelete(tableUri(context, TABLE_CELL_ID_LOCATION))
                    .withSelection("id=" + locationId, null)
                    .build());

            context.getContentResolver().applyBatch(
                    context.getString(R.string.content_provider_authority), operations);
        } catch (Exception e) {
            AppLog.error("Error deleting location set {id=" + locationId + "}", e);
        }
    }

    /**
     * Inserts a referral row stamped with the current time and a NULL install time. The RuleInfo
     * fields map as title to package_name, rating to cpi, count to network and link to country. No
     * exception is caught here.
     */
    public static void saveAppReferral(Context context, RuleInfo ar) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();

        {
            values.put("package_name", ar.title);
            values.put("cpi", ar.rating);
            values.put("network", ar.count);
            values.put("country", ar.link);
            values.put("referral_timestamp", System.currentTimeMillis());
            values.putNull("install_timestamp");
        }

        cr.insert(tableUri(context, TABLE_APP_REFERRAL), values);
    }

    /**
     * Used by onUpgrade for databases at versions 4 to 7. After adding the column it fills every
     * existing row with the device's current offset from UTC in milliseconds, for example 7200000
     * for UTC+2, because earlier rows never recorded one.
     */
    public static void addTimezoneColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_LOG + " ADD COLUMN timezone INTEGER");
        final int tzOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        ContentValues values = new ContentValues();
        values.put("timezone", tzOffset);
        db.update(TABLE_LOG, values, null, null);
    }

    /**
     * Appends a history row, then increments that rule's counter for the UTC day of the trigger in
     * the stats table, inserting a counter of 1 when none exists yet.
     */
    public static void recordTriggeredRule(Context context, TimedString triggeredRule) {
        ContentResolver cr = context.getContentResolver();

        ContentValues values = new ContentValues();
        {
            values.put("rule_id", triggeredRule.name);
            values.put("time", triggeredRule.time.format2445());
        }

        cr.insert(tableUri(context, TABLE_TRIGGERED_RULES_HISTORY), values);

        // toMillis gives UTC milliseconds, and 86,400,000 ms make a day, so 172,800,000 ms falls
        // on day 2; triggers on either side of UTC midnight land on different days even if they
        // share a local date.
        long epoch_day = triggeredRule.time.toMillis(false) / (1000 * 60 * 60 * 24);
        Uri stats_uri = tableUri(context, TABLE_TRIGGERED_RULES_STATS);
        String[] where_args = new String[]{triggeredRule.name, String.valueOf(epoch_day)};
        // The query and the later update use the same rule_id and day arguments, so the read and
        // the write address the same (rule_id, days_since_epoch) primary-key row.
        Cursor cursor = cr.query(stats_uri, new String[]{"count"},
                "rule_id=? AND days_since_epoch=?", where_args, null);
        // If the query returns no cursor, the history row is already written but the daily count
        // is left unchanged.
        if (cursor != null) {
            values = new ContentValues();
            values.put("rule_id", triggeredRule.name);
            values.put("days_since_epoch", epoch_day);

            if (cursor.getCount() == 0) {
                values.put("count", 1);
                cr.insert(stats_uri, values);
            } else {
                cursor.moveToFirst();
                // Read-then-write with no lock around it: the new count is the stored count plus
                // one, for example 4 becomes 5.
                values.put("count", cursor.getInt(0) + 1);
                cr.update(stats_uri, values, "rule_id=? AND days_since_epoch=?", where_args);
            }

            cursor.close();
        }
    }

    /**
     * Returns the number of rows removed, 0 if no rule had that id. sqlEscapeString wraps the
     * value in single quotes and doubles inner quotes, and a null id becomes the literal text
     * 'null' through String.valueOf.
     */
    public static int deleteRule(Context context, String ruleId) {
        return context.getContentResolver().delete(tableUri(context, TABLE_RULE),
                "id=" + DatabaseUtils.sqlEscapeString(String.valueOf(ruleId)), null);
    }

    /**
     * Removes every log row of the rule; used alongside deleteRule so logs do not outlive their
     * rule.
     */
    public static void deleteRuleLogs(Context context, String ruleId) {
        context.getContentResolver().delete(tableUri(context, TABLE_RULE_LOG),
                "rule_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(ruleId)), null);
    }

    /**
     * Rebuilds every location set with its cells, running one extra cell query per location row.
     * Returns an empty list when there are no rows or no cursor, and null if anything throws.
     */
    public static ArrayList<NamedCellLocationSet> getAllLocationSets(Context context) {
        try {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(tableUri(context, TABLE_CELL_ID_LOCATION), null, null, null, null);
            ArrayList<NamedCellLocationSet> result = new ArrayList<>();

            if (cursor != null) {
                int id_index = cursor.getColumnIndex("id");
                int name_index = cursor.getColumnIndex("name");
                while (cursor.moveToNext()) {
                    NamedCellLocationSet ls = new NamedCellLocationSet();
                    {
                        ls.locationId = cursor.getLong(id_index);
                        ls.name = cursor.getString(name_index);
                        // Cell rows link to a location only by the location_id column; no foreign
                        // key exists in the schema.
                        Cursor cells_cursor = cr.query(tableUri(context, TABLE_CELL_ID_LOCATION_CELL),
                                null, "location_id=" + ls.locationId, null, null);
                        if (cells_cursor != null) {
                            int type_index = cells_cursor.getColumnIndex("type");
                            int value1_index = cells_cursor.getColumnIndex("value1");
                            int value2_index = cells_cursor.getColumnIndex("value2");
                            int value3_index = cells_cursor.getColumnIndex("value3");
                            int value4_index = cells_cursor.getColumnIndex("value4");
                            ls.cells = new ArrayList<>();
                            while (cells_cursor.moveToNext()) {
                                // The four value columns are read back in the order
                                // saveLocationSet wrote them: for GSM mcc, mnc, lac, cid and for
                                // CDMA mcc, systemId, networkId, baseStationId. CellType.valueOf
                                // throws on an unknown type text, which aborts the whole call into
                                // the catch.
                                CellTower cell = new CellTower(
                                        CellType.valueOf(cells_cursor.getString(type_index)),
                                        cells_cursor.getInt(value1_index),
                                        cells_cursor.getInt(value2_index),
                                        cells_cursor.getInt(value3_index),
                                        cells_cursor.getInt(value4_index));
                                ls.cells.add(cell);
                            }

                            cells_cursor.close();
                        }
                    }
                    result.add(ls);
                }

                cursor.close();
            }

            return result;
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error getting all cell location sets", e);
            return null;
        }
    }

    /**
     * Returns at most maxRecords log messages for the rule, newest first; a maxRecords of 0 or
     * less yields an empty list, and any failure returns null.
     */
    public static ArrayList<TimestampedMessage> getRuleLogs(Context context, String ruleId, int maxRecords) {
        try {
            ContentResolver cr = context.getContentResolver();
            // Times are stored in the compact form produced by Time.format2445, whose text order
            // matches time order for values in the same form, so sorting the text column DESC
            // gives newest first.
            Cursor cursor = cr.query(tableUri(context, TABLE_RULE_LOG), null,
                    "rule_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(ruleId)), null, "time DESC");
            ArrayList<TimestampedMessage> result = new ArrayList<>();

            if (cursor != null) {
                int count = 0;
                // moveToNext runs before the count check, so the cursor still advances once after
                // the limit is hit; that row is not added.
                while (cursor.moveToNext() && count < maxRecords) {
                    ++count;
                    int time_index = cursor.getColumnIndex("time");
                    int color_index = cursor.getColumnIndex("color");
                    int is_link_index = cursor.getColumnIndex("is_link");
                    int message_index = cursor.getColumnIndex("message");
                    Time time = new Time();
                    time.parse(cursor.getString(time_index));
                    result.add(new TimestampedMessage(time, cursor.getString(message_index),
                            cursor.getInt(color_index), Boolean.parseBoolean(cursor.getString(is_link_index))));
                }

                cursor.close();
            }

            return result;
        } catch (Exception e) {
            ActionUtils.logError("Error retrieving log records for rule {id=", ruleId, "}", e);
            return null;
        }
    }

    /**
     * Returns an open cursor already positioned on the newest referral for the package, or null
     * when there is none; a non-null cursor must be closed by the caller.
     */
    public static Cursor getAppReferral(Context context, String appInternalOrExternalName) {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(tableUri(context, TABLE_APP_REFERRAL), null,
                "package_name=" + DatabaseUtils.sqlEscapeString(String.valueOf(appInternalOrExternalName)),
                null, "referral_timestamp DESC");

        if (cursor != null && cursor.moveToFirst()) {
            return cursor;
        }
        if (cursor != null) {
            cursor.close();
        }

        return null;
    }

    /**
     * Lists plugin actions by rebuilding each PluginAction from its stored metadata text; an empty
     * list means none are registered, and null means the read failed.
     */
    public static ArrayList<PluginAction> getAvailableActions(Context context) {
        try {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(tableUri(context, TABLE_AVAILABLE_PLUGIN),
                    new String[]{"metadata"}, "type='Action'", null, null);
            ArrayList<PluginAction> result = new ArrayList<>();

            if (cursor != null) {
                int metadata_index = cursor.getColumnIndex("metadata");
                while (cursor.moveToNext()) {
                    result.add(new PluginAction(cursor.getString(metadata_index)));
                }

                cursor.close();
            }

            return result;
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Warning,
                    "Failed getting available plugin actions", e);
            return null;
        }
    }

    /**
     * Same shape as getAvailableActions but for rows of type Trigger, each turned into a
     * ConditionRuleItem.
     */
    public static ArrayList<ConditionRuleItem> getAvailableTriggers(Context context) {
        try {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(tableUri(context, TABLE_AVAILABLE_PLUGIN),
                    new String[]{"metadata"}, "type='Trigger'", null, null);
            ArrayList<ConditionRuleItem> result = new ArrayList<>();

            if (cursor != null) {
                int metadata_index = cursor.getColumnIndex("metadata");
                while (cursor.moveToNext()) {
                    result.add(new ConditionRuleItem(cursor.getString(metadata_index)));
                }

                cursor.close();
            }

            return result;
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Warning,
                    "Failed getting available plugin triggers", e);
            return null;
        }
    }

    /**
     * Looks up one stored preference by set name and key and returns the open (type, value)
     * cursor, not yet moved to its row, only when exactly one row matches; otherwise it closes any
     * cursor and returns null. The (set_name, key) primary key allows at most one match.
     */
    public static Cursor getPref(Context context, String setName, String key) {
        try {
            // The names are reassigned to their quoted forms, so the error log below shows the
            // quoted values.
            setName = DatabaseUtils.sqlEscapeString(setName);
            key = DatabaseUtils.sqlEscapeString(key);
            Cursor cursor = context.getContentResolver().query(tableUri(context, TABLE_APP_PREFS),
                    new String[]{"type", "value"},
                    "set_name=" + setName + " AND key=" + key, null, null);

            if (cursor != null) {
                if (cursor.getCount() == 1) {
                    return cursor;
                }
                cursor.close();
            }
        } catch (Exception e) {
            AppLog.error("Error getting pref (" + setName + "," + key + ")", e);
        }

        return null;
    }

    /**
     * True only when exactly one row matches type, package and class. The table's primary key is
     * that triple, so a match means the plugin is listed; on error it stays false.
     */
    public static boolean isPluginAvailable(Context context, PluginType type, String packageName, String className) {
        boolean available = false;
        try {
            Cursor c = context.getContentResolver().query(tableUri(context, TABLE_AVAILABLE_PLUGIN),
                    new String[]{"metadata"},
                    "type='" + type.name() + "' AND package=" + DatabaseUtils.sqlEscapeString(String.valueOf(packageName))
                            + " AND class=" + DatabaseUtils.sqlEscapeString(String.valueOf(className)),
                    null, null);

            if (c != null) {
                if (1 == c.getCount()) {
                    available = true;
                }
                c.close();
            }
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error checking for plugin availability", e);
        }

        return available;
    }

    /**
     * Keeps only the newest maxRecordsCount log rows of a rule by deleting rows older than the
     * oldest row to keep.
     */
    public static void trimRuleLogs(Context context, String ruleId, int maxRecordsCount) {
        ContentResolver cr = context.getContentResolver();
        String escapedRuleId = DatabaseUtils.sqlEscapeString(String.valueOf(ruleId));
        Cursor cursor = cr.query(tableUri(context, TABLE_RULE_LOG), new String[]{"time"},
                "rule_id=" + escapedRuleId, null, "time DESC");

        if (cursor != null) {
            // Nothing is deleted when the rule already has maxRecordsCount rows or fewer.
            if (cursor.getCount() > maxRecordsCount) {
                if (maxRecordsCount > 0) {
                    // With 10 rows and a limit of 3, the cursor moves to index 2, the third
                    // newest, and rows with a strictly earlier time are deleted; rows that share
                    // that cut-off time all survive, so a few extra rows can remain.
                    cursor.moveToPosition(maxRecordsCount - 1);
                    cr.delete(tableUri(context, TABLE_RULE_LOG),
                            new StringBuilder().append("rule_id=").append(escapedRuleId)
                                    .append(" AND time<'").append(cursor.getString(0)).append("'").toString(),
                            null);
                } else {
                    // A limit of 0 or less removes all of the rule's log rows.
                    cr.delete(tableUri(context, TABLE_RULE_LOG),
                            "rule_id=" + escapedRuleId, null);
                }
            }

            cursor.close();
        }
    }

    /**
     * Returns the rule built from the first matching row, or null when the id is absent or the
     * query gives no cursor; exceptions are not caught.
     */
    public static Rule getRule(Context context, String ruleId) {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(tableUri(context, TABLE_RULE), null,
                "id=" + DatabaseUtils.sqlEscapeString(String.valueOf(ruleId)), null, null);
        Rule result = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = Rule.fromCursor(cursor);
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Any failure is reported as "does not exist", so a false result may also mean the query
     * failed.
     */
    public static boolean locationExists(Context context, long locationId) {
        try {
            Cursor cursor = context.getContentResolver().query(tableUri(context, TABLE_CELL_ID_LOCATION),
                    new String[]{"id"}, "id=" + locationId, null, null);
            boolean result = false;

            if (cursor != null) {
                result = cursor.getCount() > 0;
                cursor.close();
            }

            return result;
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error in locationExists", e);
            return false;
        }
    }

    /**
     * Moves location sets from the old CellLocations.dat file into the tables. Opening tags are
     * stripped, and the text is split on closing tags, so each piece holds the body of one set for
     * NamedCellLocationSet to parse before saveLocationSet stores it.
     */
    public static void migrateCellLocationsFile() {
        Context context = AppContextHolder.appContext;
        if (context != null) {
            File file = context.getFileStreamPath("CellLocations.dat");
            String fileName = file.getAbsolutePath();
            try {
                String fileStr = AppHelpers.readFileToString(fileName, false);
                if (fileStr != null && fileStr.length() > 0) {
                    fileStr = fileStr.replaceAll("<LocationSet>", "");
                    String[] parts = fileStr.split("</LocationSet>");

                    for (String part : parts) {
                        NamedCellLocationSet ls = new NamedCellLocationSet(part);
                        saveLocationSet(AppContextHolder.appContext, ls);
                    }
                }
            } catch (Exception e) {
                ActionUtils.logError("Error migrating cell locations file {file=", fileName, "}", e);
            }
        }
    }

    /**
     * Copies four named SharedPreferences files into the prefs table through the given database
     * handle; called from onUpgrade right after that table is created.
     */
    public static void migratePreferences(SQLiteDatabase db) {
        copySharedPreferences(db, "SettingsCollection");
        copySharedPreferences(db, "ReferralParamsFile");
        copySharedPreferences(db, "TWITTER_PREFS");
        copySharedPreferences(db, "DorneRioWidgetPreference");
    }

    /**
     * Moves per-rule log files into the rule log table. A file named rule42.log yields rule id 42.
     * Each line is split on ';' into time, color, is_link and message.
     */
    public static void migrateRuleLogFiles() {
        Context context = AppContextHolder.appContext;
        if (context != null) {
            File log_dir = context.getFilesDir();
            if (log_dir.isDirectory()) {
                String[] log_files = log_dir.list(new CrashFileFilter(1));
                if (log_files != null) {
                    for (String log_file : log_files) {
                        try {
                            String rule_id = log_file.replace("rule", "").replace(".log", "");
                            AppLog.verbose("Rule log file name: {" + log_file + "}, ruleId=" + rule_id);
                            String file_path = new File(AppContextHolder.appContext.getFilesDir(),
                                    log_file).getAbsolutePath();
                            String file_content = AppHelpers.readFileToString(file_path, false);
                            // A malformed line throws and ends the import of the rest of that file
                            // only; the catch is per file, so other log files are still processed.
                            String[] rows = file_content.split("\n");

                            // each row: time;color;is_link;message
                            for (String row : rows) {
                                String[] parts = row.split(";");
                                Time time = new Time();
                                // The time is parsed and then written back with format2445, so
                                // every imported row uses the same text form that the DESC sort
                                // and the trimRuleLogs comparison rely on.
                                time.parse(parts[0]);
                                String message = parts[3];
                                int color = Integer.valueOf(parts[1]);
                                boolean is_link = Boolean.parseBoolean(parts[2]);
                                // Double quotes in the message become single quotes before
                                // storage.
                                message = message.replaceAll("\"", "'");
                                Context appContext = AppContextHolder.appContext;
                                ContentValues values = new ContentValues();
                                values.put("rule_id", rule_id);
                                values.put("time", time.format2445());
                                values.put("color", color);
                                values.put("is_link", Boolean.toString(is_link));
                                values.put("message", message);
                                appContext.getContentResolver().insert(tableUri(appContext, TABLE_RULE_LOG), values);
                            }
                        } catch (Exception e) {
                            ActionUtils.logError("Error migrating rule log file {", log_file, "}", e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads rules from the old DorneRioConfig.xml, converting its format first when the XML needs
     * it, and saves each non-null rule to the rule table through saveRule.
     */
    public static void migrateRulesFromConfigFile() {
        ArrayList<Rule> rules = null;
        Context context = AppContextHolder.appContext;
        File file = context.getFileStreamPath("DorneRioConfig.xml");
        String fileName = file.getAbsolutePath();

        if (fileName != null) {
            boolean fileExists = false;
            try {
                fileExists = new File(fileName).exists();
            } catch (Exception e) {
            }

            if (fileExists) {
                try {
                    AppLog.debug("Loading configuration file {" + fileName + "}");
                    String xml = AppHelpers.readFileToString(fileName, false);
                    // Both branches end in parseRules; the only difference is that older XML is
                    // first rewritten by migrateRulesFile.
                    boolean migrateConfigFile = AppHelpers.rulesFileNeedsMigration(xml);
                    if (migrateConfigFile) {
                        xml = AppHelpers.migrateRulesFile(xml);
                        rules = RuleListUtils.parseRules(xml);
                    } else {
                        rules = RuleListUtils.parseRules(xml);
                    }
                } catch (Exception e) {
                    AppLog.log(LogServices.LogSeverity.Error, "Error loading configuration file", e);
                }
            }
        } else {
            AppLog.error("Can't load configuration file {" + fileName + "}");
        }

        // A backup is attempted before any rule is saved, but a failed or throwing backup is only
        // logged and the migration continues.
        if (rules != null && rules.size() > 0) {
            AppLog.log(LogServices.LogSeverity.Info, "Migrating rules from file to DB");
            try {
                AppLog.log(LogServices.LogSeverity.Info, "Creating rules backup before migration");
                String backupfile = RuleListUtils.createRulesBackup(AppContextHolder.appContext);
                if (backupfile != null) {
                    AppLog.info("Rules backup created at " + backupfile);
                } else {
                    AppLog.log(LogServices.LogSeverity.Warning, "Creating rules backup failed");
                }
            } catch (Exception e) {
                AppLog.log(LogServices.LogSeverity.Warning, "Creating rules backup failed", e);
            }

            for (Rule rule : rules) {
                if (rule != null) {
                    saveRule(AppContextHolder.appContext, rule);
                }
            }
        }
    }

    /**
     * Inserts one prefs row per entry of the named SharedPreferences. The type column holds the
     * value's class name, for example java.lang.Boolean with value "true", so the reader can
     * rebuild the type. Entries come from a map, so keys within one set are unique.
     */
    public static void copySharedPreferences(SQLiteDatabase db, String name) {
        Context context = AppContextHolder.appContext;
        SharedPreferences settings;
        if (context != null) {
            // 4 = Context.MODE_MULTI_PROCESS
            settings = context.getSharedPreferences(name, 4);
        } else {
            settings = null;
        }
        if (settings != null) {
            Map<String, ?> all = settings.getAll();
            if (all != null) {
                for (Map.Entry<String, ?> entry : all.entrySet()) {
                    ContentValues values = new ContentValues();
                    values.put("set_name", name);
                    values.put("key", entry.getKey());
                    values.put("type", entry.getValue().getClass().getName());
                    values.put("value", entry.getValue().toString());
                    db.insert(TABLE_APP_PREFS, null, values);
                }
            }
        }
    }

    /**
     * Replays the old TriggeredRulesHistory.dat line by line through recordTriggeredRule, so each
     * parsed entry both adds a history row and bumps its daily count.
     */
    public static void migrateTriggeredRulesHistoryFile() {
        Context context = AppContextHolder.appContext;
        if (context != null) {
            File file = context.getFileStreamPath("TriggeredRulesHistory.dat");
            String fileName = file.getAbsolutePath();
            try {
                String fileStr = AppHelpers.readFileToString(fileName, false);
                if (fileStr != null && fileStr.compareTo("") != 0) {
                    String[] splits = AppHelpers.splitString(fileStr, "\n");
                    if (splits != null) {
                        for (String entry : splits) {
                            entry = entry.replaceAll("\n", "");
                            TimedString ts = TimedString.parse(entry);
                            recordTriggeredRule(AppContextHolder.appContext, ts);
                        }
                    }
                }
            } catch (Exception e) {
                AppLog.log(LogServices.LogSeverity.Error,
                        "Error while loading history records from file", e);
            }
        }
    }

    /**
     * Rebuilds per-day trigger counts from the full history table. It counts in memory first,
     * keyed by rule and then by UTC day, and then inserts all counts inside one transaction.
     */
    public static void migrateTriggeredRulesStats(SQLiteDatabase db) {
        Cursor c = db.query(TABLE_TRIGGERED_RULES_HISTORY, null, null, null, null, null, "time DESC");
        int time_index = c.getColumnIndex("time");
        int rule_index = c.getColumnIndex("rule_id");
        HashMap<String, HashMap<Long, Integer>> triggerStats = new HashMap<>();
        while (c.moveToNext()) {
            String ruleName = c.getString(rule_index);
            HashMap<Long, Integer> counts = triggerStats.get(ruleName);
            if (counts == null) {
                counts = new HashMap<>();
                triggerStats.put(ruleName, counts);
            }

            long epoch_day = 0;
            String timeSerialized = c.getString(time_index);
            Time time = new Time();
            time.parse(timeSerialized);
            // Same day arithmetic as recordTriggeredRule, so migrated and live counts share day
            // numbers; for example, three history rows of one rule on day 19000 and one on day
            // 19001 become two stats rows with counts 3 and 1.
            epoch_day = time.toMillis(false) / (1000 * 60 * 60 * 24);
            Integer val = counts.get(epoch_day);
            if (val == null) {
                val = 0;
            }
            counts.put(epoch_day, val + 1);
        }

        if (triggerStats.size() > 0) {
            try {
                // Only when every insert runs without throwing is setTransactionSuccessful
                // reached; otherwise endTransaction rolls back all the stats rows together.
                db.beginTransaction();
                for (Map.Entry<String, HashMap<Long, Integer>> entry : triggerStats.entrySet()) {
                    String ruleId = entry.getKey();
                    for (Map.Entry<Long, Integer> p : entry.getValue().entrySet()) {
                        Long day = p.getKey();
                        Integer count = p.getValue();
                        AppLog.verbose("rule = [" + ruleId + "], day = [" + day + "], count = [" + count + "]");
                        ContentValues values = new ContentValues();
                        values.put("rule_id", ruleId);
                        values.put("days_since_epoch", day);
                        values.put("count", count);
                        db.insert(TABLE_TRIGGERED_RULES_STATS, null, values);
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                AppLog.log(LogServices.LogSeverity.Error,
                        "Error migrateTriggeredRulesStatsTable. transaction failed", ex);
            } finally {
                db.endTransaction();
            }
        }
        // The history cursor stays open through the insert phase and is closed only at the end.
        c.close();
    }

    /**
     * Writes one location row, clears its existing cell rows and inserts the current cells, all
     * gathered into a single batch.
     */
    public static void saveLocationSet(Context context, NamedCellLocationSet ls) {
        try {
            AppLog.debug("Migrating Cell Location Set to DB {" + ls.toXml() + "}");
            ContentValues values = new ContentValues();
            values.put("id", ls.locationId);
            values.put("name", ls.name);
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            operations.add(ContentProviderOperation.newInsert(tableUri(context, TABLE_CELL_ID_LOCATION)).withValues(values).build());
            operations.add(ContentProviderOperation.newDelete(tableUri(context, TABLE_CELL_ID_LOCATION_CELL))
                    .withSelection("location_id=" + ls.locationId, null).build());
            // Cells of any type other than GSM or CDMA are skipped by the continue, so they are
            // never stored and never come back from getAllLocationSets.
            for (CellTower cell : (ArrayList<CellTower>) ls.cells) {
                values = new ContentValues();
                {
                    values.put("location_id", ls.locationId);
                    values.put("type", cell.cellType.toString());
                    values.put("value1", cell.mcc);
                    if (CellType.GSM == cell.cellType) {
                        values.put("value2", cell.mnc);
                        values.put("value3", cell.lac);
                        values.put("value4", cell.cid);
                    } else if (CellType.CDMA == cell.cellType) {
                        values.put("value2", cell.systemId);
                        values.put("value3", cell.networkId);
                        values.put("value4", cell.baseStationId);
                    } else {
                        continue;
                    }
                }

                operations.add(ContentProviderOperation.newInsert(tableUri(context, TABLE_CELL_ID_LOCATION_CELL))
                        .withValues(values).build());
            }
            // the accumulated batch is applied once after all cells are added
            context.getContentResolver().applyBatch(
                    context.getString(R.string.content_provider_authority), operations);
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error while saving cell location set", e);
        }
    }

    /**
     * Opens the readable or writable database. On SQLiteException it logs, sleeps 100 ms and calls
     * itself again, repeating for as long as that exception recurs. Any other exception returns
     * null.
     */
    public final SQLiteDatabase getDatabase(boolean readable) {
        try {
            SQLiteDatabase db = readable ? getReadableDatabase() : getWritableDatabase();
            return db;
        } catch (SQLiteException e) {
            AppLog.log(LogServices.LogSeverity.Warning, "DB is locked. wait and try again");
            try {
                Thread.sleep(100);
            } catch (InterruptedException iex) {
            }

            return getDatabase(readable);
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error getting DB", e);
        }

        return null;
    }

    /**
     * Builds the full version 9 schema on first creation. Each file-migration helper runs right
     * after the table it fills has been created, and the plugin table is followed by a full plugin
     * refresh.
     */
    @Override
    public final synchronized void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_LOG + "(" +
                "event_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "timestamp INTEGER," +
                "timezone INTEGER," +
                "event_type TEXT," +
                "event_data TEXT," +
                "longitude REAL," +
                "latitude REAL)");
        // This app-name cache table is created here and in no other shown code path; no helper in
        // this class reads or writes it.
        db.execSQL("CREATE TABLE " + TABLE_APP_CACHE + "(" +
                "package_name TEXT PRIMARY KEY," +
                "app_name TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_APP_REFERRAL + "(" +
                "package_name TEXT PRIMARY KEY," +
                "referral_timestamp INTEGER," +
                "install_timestamp INTEGER," +
                "network INTEGER," +
                "country TEXT," +
                "cpi REAL)");
        db.execSQL("CREATE TABLE " + TABLE_CELL_ID_LOCATION + "(" +
                "id INTEGER PRIMARY KEY," +
                "name TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_CELL_ID_LOCATION_CELL + "(" +
                "location_id INTEGER," +
                "type TEXT," +
                "value1 INTEGER," +
                "value2 INTEGER," +
                "value3 INTEGER," +
                "value4 INTEGER)");
        migrateCellLocationsFile();
        db.execSQL("CREATE TABLE " + TABLE_RULE + "(" +
                "id TEXT PRIMARY KEY," +
                "global_id INTEGER," +
                "enabled TEXT," +
                "description TEXT," +
                "trigger TEXT," +
                "action TEXT," +
                "active_period TEXT," +
                "delayed_execution TEXT," +
                "delayed_execution_cancel_by_trigger TEXT," +
                "show_popup TEXT)");
        migrateRulesFromConfigFile();
        db.execSQL("CREATE TABLE " + TABLE_RULE_LOG + "(" +
                "rule_id TEXT," +
                "time TEXT," +
                "color INTEGER," +
                "is_link TEXT," +
                "message TEXT)");
        migrateRuleLogFiles();
        db.execSQL("CREATE TABLE " + TABLE_TRIGGERED_RULES_HISTORY + "(" +
                "rule_id TEXT," +
                "time TEXT)");
        migrateTriggeredRulesHistoryFile();
        db.execSQL("CREATE TABLE " + TABLE_AVAILABLE_PLUGIN + "(" +
                "type TEXT, package TEXT, class TEXT, metadata TEXT, PRIMARY KEY (type, package, class))");
        PluginsServices.refreshAllPlugins(null);
        db.execSQL("CREATE TABLE " + TABLE_RECOMMENDED_RULES + "(" +
                "timestamp INTEGER PRIMARY KEY," +
                "rule TEXT)");

        db.execSQL("CREATE TABLE " + TABLE_APP_PREFS + "(" +
                "set_name TEXT," +
                "key TEXT," +
                "type TEXT," +
                "value TEXT," +
                "PRIMARY KEY (set_name, key))");
        db.execSQL("CREATE TABLE " + TABLE_TRIGGERED_RULES_STATS + "(" +
                "rule_id TEXT," +
                "days_since_epoch INTEGER," +
                "count INTEGER," +
                "PRIMARY KEY (rule_id, days_since_epoch))");
    }

    /**
     * Applies each schema step whose version is above oldVersion in ascending order; for example,
     * oldVersion 5 runs the steps for versions 6, 7, 8 and 9. Any failure is logged and rethrown,
     * so SQLiteOpenHelper rolls back the upgrade rather than recording the new version.
     */
    @Override
    public final synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            AppLog.info("Migrating DB from version " + oldVersion + " to " + newVersion);
            // Databases below version 2 gain the location, rule, rule log and history tables here,
            // each followed by its file migration, in the same order as onCreate.
            if (oldVersion < 2) {
                db.execSQL("CREATE TABLE " + TABLE_CELL_ID_LOCATION + "(" +
                        "id INTEGER PRIMARY KEY," +
                        "name TEXT)");
                db.execSQL("CREATE TABLE " + TABLE_CELL_ID_LOCATION_CELL + "(" +
                        "location_id INTEGER," +
                        "type TEXT," +
                        "value1 INTEGER," +
                        "value2 INTEGER," +
                        "value3 INTEGER," +
                        "value4 INTEGER)");
                migrateCellLocationsFile();
                db.execSQL("CREATE TABLE " + TABLE_RULE + "(" +
                        "id TEXT PRIMARY KEY," +
                        "global_id INTEGER," +
                        "enabled TEXT," +
                        "description TEXT," +
                        "trigger TEXT," +
                        "action TEXT," +
                        "active_period TEXT," +
                        "delayed_execution TEXT," +
                        "delayed_execution_cancel_by_trigger TEXT," +
                        "show_popup TEXT)");
                migrateRulesFromConfigFile();
                db.execSQL("CREATE TABLE " + TABLE_RULE_LOG + "(" +
                        "rule_id TEXT," +
                        "time TEXT," +
                        "color INTEGER," +
                        "is_link TEXT," +
                        "message TEXT)");
                migrateRuleLogFiles();
                db.execSQL("CREATE TABLE " + TABLE_TRIGGERED_RULES_HISTORY + "(" +
                        "rule_id TEXT," +
                        "time TEXT)");
                migrateTriggeredRulesHistoryFile();
            }

            if (oldVersion < 3) {
                db.execSQL("CREATE TABLE " + TABLE_AVAILABLE_PLUGIN + "(" +
                        "type TEXT, package TEXT, class TEXT, metadata TEXT, PRIMARY KEY (type, package, class))");
                PluginsServices.refreshAllPlugins(null);
            }

            if (oldVersion < 4) {
                // The event log table is dropped and recreated, so its rows are lost; the new
                // definition already has the timezone column.
                db.execSQL("DROP TABLE " + TABLE_LOG);
                db.execSQL("CREATE TABLE " + TABLE_LOG + "(" +
                        "event_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "timestamp INTEGER," +
                        "timezone INTEGER," +
                        "event_type TEXT," +
                        "event_data TEXT," +
                        "longitude REAL," +
                        "latitude REAL)");
            }

            if (oldVersion < 5) {
                db.execSQL("CREATE TABLE " + TABLE_RECOMMENDED_RULES + "(" +
                        "timestamp INTEGER PRIMARY KEY," +
                        "rule TEXT)");
            }

            if (oldVersion < 6) {
                // Adds the referral columns that saveAppReferral writes but that older referral
                // tables lack.
                db.execSQL("ALTER TABLE " + TABLE_APP_REFERRAL + " ADD network INTEGER");
                db.execSQL("ALTER TABLE " + TABLE_APP_REFERRAL + " ADD country TEXT");
                db.execSQL("ALTER TABLE " + TABLE_APP_REFERRAL + " ADD cpi REAL");
            }

            if (oldVersion < 7) {
                db.execSQL("CREATE TABLE " + TABLE_APP_PREFS + "(" +
                        "set_name TEXT," +
                        "key TEXT," +
                        "type TEXT," +
                        "value TEXT," +
                        "PRIMARY KEY (set_name, key))");
                migratePreferences(db);
            }

            // The timezone column is added only for versions 4 to 7, because databases older than
            // 4 had their log table recreated above with the column already present, and adding it
            // twice would fail.
            if (oldVersion >= 4 && oldVersion < 8) {
                addTimezoneColumn(db);
            }

            // The stats table is created and then filled from existing history, so counts cover
            // triggers recorded before the upgrade.
            if (oldVersion < 9) {
                db.execSQL("CREATE TABLE " + TABLE_TRIGGERED_RULES_STATS + "(" +
                        "rule_id TEXT," +
                        "days_since_epoch INTEGER," +
                        "count INTEGER," +
                        "PRIMARY KEY (rule_id, days_since_epoch))");
                migrateTriggeredRulesStats(db);
            }
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error upgrading DB", e);
            throw new RuntimeException(e);
        }
    }
}
