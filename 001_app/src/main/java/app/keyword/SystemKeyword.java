/*
 * Keyword for seven system values chosen by the type field: battery level, long and short current
 * date, current time, last caller, and the last SMS body or sender. Every accessor switches on the
 * same type, and any value outside 0 to 5 falls to the SMS sender branch, as 6 does in the
 * registry. Values come from the battery broadcast, locale date formats, caller and contact
 * lookups, the SMS currently held by SystemTrigger, or the newest inbox row.
 */
package app.keyword;

import DorneRio.Services.LogServices;
import DorneRio.Services.PermissionsServices;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Date;

import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppUtils3;
import app.core.AppLog;
import app.tasks.ActionUtils;
import app.trigger.SystemTrigger;

public final class SystemKeyword extends Keyword {

    /**
     * 0 battery, 1 long date, 2 short date, 3 time, 4 last caller, 5 last SMS body, anything else
     * last SMS sender.
     */
    public final int type;

    public SystemKeyword(int keywordType) {
        this.type = keywordType;
    }

    @Override
    public final String getDisplayName() {
        switch (this.type) {
            case 0:
                return AppHelpers.getStringResource(R.string.keyword_battery_level_display);
            case 1:
                return AppHelpers.getStringResource(R.string.keyword_current_date_long_display);
            case 2:
                return AppHelpers.getStringResource(R.string.keyword_current_date_short_display);
            case 3:
                return AppHelpers.getStringResource(R.string.keyword_current_time_display);
            case 4:
                return AppHelpers.getStringResource(R.string.keyword_last_caller_display);
            case 5:
                return AppHelpers.getStringResource(R.string.keyword_last_sms_content_display);
            default:
                return AppHelpers.getStringResource(R.string.keyword_last_sms_sender_display);
        }
    }

    @Override
    public final String getId() {
        switch (this.type) {
            case 0:
                return "Keyword-Battery-Level";
            case 1:
                return "Keyword-Current-Date-Long";
            case 2:
                return "Keyword-Current-Date-Short";
            case 3:
                return "Keyword-Current-Time";
            case 4:
                return "Keyword-Last-Caller";
            case 5:
                return "Keyword-Last-SMS-Content";
            default:
                return "Keyword-Last-SMS-Sender";
        }
    }

    @Override
    public final ArrayList getRequiredPermissions() {
        switch (this.type) {
            case 0:
                // Types 0 to 3 need no permissions and return null rather than an empty list, so
                // callers must check for null.
                return null;
            case 1:
                return null;
            case 2:
                return null;
            case 3:
                return null;
            case 4:
                // The last caller needs the call log, and it needs contacts to turn the number
                // into a name.
                ArrayList callerPermissions = new ArrayList();
                callerPermissions.add("android.permission.READ_CONTACTS");
                callerPermissions.add("android.permission.READ_CALL_LOG");
                return callerPermissions;
            case 5:
                return ActionUtils.singletonList("android.permission.READ_SMS");
            default:
                // The sender needs SMS access for the inbox fallback and contacts for the name
                // lookup.
                ArrayList senderPermissions = new ArrayList();
                senderPermissions.add("android.permission.READ_SMS");
                senderPermissions.add("android.permission.READ_CONTACTS");
                return senderPermissions;
        }
    }

    @Override
    public final String getTag() {
        switch (this.type) {
            case 0:
                return AppHelpers.getStringResource(R.string.keyword_battery_level_tag);
            case 1:
                return AppHelpers.getStringResource(R.string.keyword_current_date_long_tag);
            case 2:
                return AppHelpers.getStringResource(R.string.keyword_current_date_short_tag);
            case 3:
                return AppHelpers.getStringResource(R.string.keyword_current_time_tag);
            case 4:
                return AppHelpers.getStringResource(R.string.keyword_last_caller_tag);
            case 5:
                return AppHelpers.getStringResource(R.string.keyword_last_sms_content_tag);
            default:
                return AppHelpers.getStringResource(R.string.keyword_last_sms_sender_tag);
        }
    }

    @Override
    public final String getValue(Context context) {
        switch (this.type) {
            case 0:
                try {
                    // If no intent comes back, getIntExtra throws and the catch returns the
                    // unknown-level string.
                    Intent batteryStatus = AppUtils.registerReceiverCompat(context, null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
                    // Level over scale as a truncated percentage, e.g. level 2 and scale 3 give
                    // 66.66 and then 66%; missing extras default to 0 and 100, which gives 0%.
                    return Integer.toString((int) ((batteryStatus.getIntExtra("level", 0) * 100.0d) / batteryStatus.getIntExtra("scale", 100))) + '%';
                } catch (Exception e) {
                    AppLog.log(LogServices.LogSeverity.Error, "Error getting battery level", e);
                    return AppHelpers.getStringResource(R.string.keyword_battery_level_unknown_value);
                }
            case 1:
                // Dates and the time follow the device locale and its 12/24-hour setting through
                // Android DateFormat.
                return DateFormat.getLongDateFormat(context).format(new Date());
            case 2:
                return DateFormat.getDateFormat(context).format(new Date());
            case 3:
                return DateFormat.getTimeFormat(context).format(new Date());
            case 4:
                try {
                    // Only a missing permission is caught here; other exceptions from the lookups
                    // propagate to the caller.
                    String lastCallerNumber = AppUtils3.getLastCallerNumber(context);
                    if (lastCallerNumber != null && lastCallerNumber.length() > 0) {
                        String callerLookupKey = AppUtils3.getContactLookupKeyByPhoneNumber(context, lastCallerNumber);
                        // Shows the contact's display name when the number matches a contact,
                        // otherwise the raw number.
                        return callerLookupKey != null ? AppUtils3.getContactDisplayNameByLookupKey(context, callerLookupKey) : lastCallerNumber;
                    }
                } catch (PermissionsServices.NoPermissionsException e) {
                    AppLog.log(LogServices.LogSeverity.Warning, "No permission to get last caller keyword", e);
                }
                // Reached on a null or empty number or on a missing permission.
                return AppHelpers.getStringResource(R.string.keyword_last_caller_unknown);
            case 5:
                // The SMS held by SystemTrigger, when set, is used instead of querying the inbox.
                if (SystemTrigger.lastSms != null) {
                    AppLog.debug("Getting originating address from currently handled sms");
                    return SystemTrigger.lastSms.getMessageBody();
                }
                if (context != null) {
                    try {
                        // Sorting by date descending makes the first row the newest message; a
                        // null cursor throws and lands in the outer catch.
                        Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, "date DESC");
                        try {
                            if (cursor.moveToFirst()) {
                                return cursor.getString(cursor.getColumnIndex("body"));
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    } catch (Exception e) {
                        AppLog.log(LogServices.LogSeverity.Error, "Error getting last SMS received", e);
                    }
                }
                // Empty string when there is no held SMS, no context, no inbox row, or the query
                // failed.
                return "";
            default:
                // The same Error severity is used for both the inbox query failure and the outer
                // lookup failure.
                LogServices.LogSeverity severity = LogServices.LogSeverity.Error;
                // Declared outside the try so that, if the contact lookup throws, the raw address
                // found so far is still returned at the end.
                String originatingAddress = null;
                try {
                    if (SystemTrigger.lastSms != null) {
                        AppLog.debug("Getting originating address from currently handled sms");
                        originatingAddress = SystemTrigger.lastSms.getOriginatingAddress();
                    } else if (context != null) {
                        try {
                            Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, "date DESC");
                            try {
                                if (cursor.moveToFirst()) {
                                    originatingAddress = cursor.getString(cursor.getColumnIndex("address"));
                                }
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        } catch (Exception e) {
                            AppLog.log(severity, "Error getting last SMS received", e);
                        }
                    }
                    // A found address becomes a contact name when it matches a contact, and is
                    // returned as is otherwise.
                    if (originatingAddress != null) {
                        String senderLookupKey = AppUtils3.getContactLookupKeyByPhoneNumber(context, originatingAddress);
                        return senderLookupKey != null ? AppUtils3.getContactDisplayNameByLookupKey(context, senderLookupKey) : originatingAddress;
                    }
                } catch (Exception e) {
                    AppLog.log(severity, "Error getting last SMS Sender keyword value", e);
                }
                // Empty string only when no address was found at all.
                return originatingAddress != null ? originatingAddress : "";
        }
    }
}
