package app.trigger;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.core.AppHelpers;
import app.core.AppLog;
import app.data.GmailLabelValue;
import app.data.SerializableData;
import app.data.Trigger;
import app.trigger2.GmailNewTrigger;

/**
 * Fires when the unread conversation count of the selected Gmail label grows, read from the
 * Gmail labels content provider of the selected account.
 */
public final class NewGmailTrigger extends Trigger {

    public int lastUnreadCount = -1;
    public ContentObserver observer = null;

    public final int readUnreadCount(Context context) {
        GmailNewTrigger triggerData = (GmailNewTrigger) data;
        if (context == null || triggerData == null || triggerData.selectedGmailLabel == null) {
            return -1;
        }
        try {
            String value = triggerData.selectedGmailLabel.getLabelAttribute(context, "numUnreadConversations");
            return value != null ? Integer.parseInt(value) : -1;
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Warning, "Error reading Gmail unread count", e);
            return -1;
        }
    }

    /**
     * Fires only when the count rises above a known last reading, so reading mail never fires it
     * and the first reading only sets the base.
     */
    public final void checkUnreadCount(Context context) {
        int unreadCount = readUnreadCount(context);
        if (unreadCount < 0) {
            return;
        }
        int previous = lastUnreadCount;
        lastUnreadCount = unreadCount;
        if (previous >= 0 && unreadCount > previous && listener != null) {
            AppLog.debug("NewGmailTrigger: unread count changed {" + previous + " -> " + unreadCount + "}");
            listener.onTriggerLaunched(this);
        }
    }

    @Override
    public final void onStartListening(Context context) {
        GmailNewTrigger triggerData = (GmailNewTrigger) data;
        GmailLabelValue label = triggerData != null ? triggerData.selectedGmailLabel : null;
        if (label == null || label.account == null) {
            AppLog.warning("NewGmailTrigger: no Gmail account selected");
            return;
        }
        lastUnreadCount = readUnreadCount(context);
        final Context appContext = context.getApplicationContext();
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                checkUnreadCount(appContext);
            }
        };
        try {
            context.getContentResolver().registerContentObserver(Uri.parse("content://com.google.android.gm/" + label.account + "/labels"), true, observer);
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error listening to Gmail labels", e);
            observer = null;
        }
    }

    @Override
    public final void onStopListening(Context context) {
        if (observer != null) {
            try {
                context.getContentResolver().unregisterContentObserver(observer);
            } catch (Exception e) {
                AppLog.verbose("NewGmailTrigger.stopListening : " + e.getMessage());
            }
            observer = null;
        }
        lastUnreadCount = -1;
    }

    @Override
    public final SerializableData createData() {
        return new GmailNewTrigger();
    }

    @Override
    public final String getDisplayName() {
        GmailNewTrigger triggerData = (GmailNewTrigger) data;
        String desc = AppHelpers.getStringResource(R.string.trigger_desc_new_gmail_trigger_default);
        if (triggerData != null && triggerData.selectedGmailLabel != null && AppContextHolder.appContext != null) {
            try {
                return desc + " (" + triggerData.selectedGmailLabel.getDisplayName(AppContextHolder.appContext) + ")";
            } catch (Exception e) {
                AppLog.log(LogServices.LogSeverity.Warning, "Error getting Gmail label display name", e);
            }
        }
        return desc;
    }

    @Override
    public final int getTitleResId() {
        return R.string.trigger_display_name_new_gmail_trigger;
    }

    @Override
    public final String getInternalName() {
        return "New Gmail Trigger";
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final boolean isListening() {
        return false;
    }

    @Override
    public final boolean isSupported() {
        return false;
    }
}
