/*
 * Trigger that listens for its condition and reports to a TriggerListener, which may be a rule or
 * another trigger that contains it. startListening checks that a builder exists under the
 * trigger's name and that the builder's permissions are granted, then stores the listener and
 * calls the subclass's onStartListening. getRuleId and logRecord climb the chain of listeners
 * through enclosing triggers up to the owning rule. Builders and icons are looked up by internal
 * name, and deserialize rebuilds a trigger from the string that serialize writes.
 */
package app.data;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.Rule;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppLog;
import app.core.PermissionsHelper;
import app.registry.TriggerRegistry;
import app.rule.RuleNode;
import app.trigger.ActivityRecognitionTrigger;
import app.trigger.CompositeTrigger;
import app.trigger.PluginTrigger;

public abstract class Trigger extends BaseTrigger {
    public TriggerListener listener = null;
    /**
     * Set to true by the only constructor; logRecord does nothing when this is false.
     */
    public final boolean recordsEnabled;

    public Trigger() {
        recordsEnabled = true;
    }

    public abstract boolean isSupported();

    public abstract boolean isListening();

    public abstract void onStartListening(Context context);

    public abstract void onStopListening(Context context);

    /**
     * Returns without storing a listener when no builder is registered or a permission is missing.
     * An exception from the subclass is logged together with the serialized trigger and is not
     * rethrown.
     */
    public final void startListening(TriggerListener triggerListener, Context context) {
        try {
            ActionDescriptor triggerBuilder = getTriggerBuilder();
            if (triggerBuilder == null) {
                AppLog.log(LogServices.LogSeverity.Warning, "startListening: Trigger builder is null (probably not supported?)");
                return;
            }

            ArrayList permissions = triggerBuilder.getPermissions();
            // A null permission list means nothing is required.
            if (permissions != null && !PermissionsHelper.hasAllPermissions(context, permissions)) {
                AppLog.warning("startListening: Required permissions are not granted [" + this.getInternalName() + ": " + permissions + "]");
                return;
            }

            // Stored before onStartListening runs, so the listener is already in place if the
            // subclass fires during startup.
            this.listener = triggerListener;
            onStartListening(context);

        } catch (Exception e) {
            AppLog.error("Error start listening to trigger {" + serialize() + "}", e);
        }
    }

    /**
     * A Rule listener gives its ruleId directly. A trigger listener, whether composite or plain,
     * is asked recursively, which climbs until a rule is reached. A RuleNode gives the fixed id
     * "Logger", and anything else, including null, is logged and gives null.
     */
    public final String getRuleId() {
        if (Rule.class.isInstance(listener)) {
            return ((Rule) listener).ruleId;
        }

        if (CompositeTrigger.class.isInstance(listener)) {
            return ((Trigger) listener).getRuleId();
        }

        if (Trigger.class.isInstance(listener)) {
            return ((Trigger) listener).getRuleId();
        }

        if (RuleNode.class.isInstance(listener)) {
            return "Logger";
        }

        if (listener != null) {
            AppLog.debug("Trigger listener is invalid. can't get rule Id {listener=" + listener.toString() + "}");
        } else {
            AppLog.debug("Trigger listener is invalid. can't get rule Id {listener=NULL}");
        }

        return null;
    }

    // Walks up the chain of listening triggers until a rule receives the record.
    public final void logRecord(String log, int appIntLogs, boolean errorLog) {
        if (recordsEnabled) {
            Trigger trigger = this;
            // Each pass moves up one level. A trigger listener becomes the next trigger to
            // examine, a Rule takes the record and ends the walk, and a null listener ends it
            // quietly. A RuleNode also ends it without logging, while any other type is logged at
            // info level.
            while (trigger != null) {
                TriggerListener current = trigger.listener;
                if (current == null) {
                    return;
                }
                if (Rule.class.isInstance(current)) {
                    Rule rule = (Rule) current;
                    rule.addRuleLogRecord(log, rule.context, errorLog, appIntLogs);
                } else {
                    if (CompositeTrigger.class.isInstance(current)) {
                        trigger = (Trigger) current;
                        continue;
                    }
                    if (Trigger.class.isInstance(current)) {
                        trigger = (Trigger) current;
                        continue;
                    }
                    if (!RuleNode.class.isInstance(current)) {
                        AppLog.info("Trigger listener is invalid. can't add record to rule log {listener=" + current.toString()
                                + "}");
                    }
                }
                trigger = null;
            }
        }
    }

    public ArrayList getExtraPermissions() {
        return null;
    }

    @Override
    public final ActionDescriptor getTriggerBuilder() {
        String internalName = getInternalName();

        // Scans the registry's builders in order and compares names exactly. It gives null when
        // none matches, and the callers handle that with a warning or a fallback icon.
        for (ActionDescriptor ad : (ArrayList<ActionDescriptor>) TriggerRegistry.instance.getBuilders(false)) {
            if (ad.getName().compareTo(internalName) == 0) {
                return ad;
            }
        }

        return null;
    }

    @Override
    public Drawable getIcon(Context context) {
        // Plugin triggers supply their own icon. Other triggers use their builder's icon resource,
        // or a generic one when no builder is found.
        if (PluginTrigger.class.isInstance(this)) {
            return ((PluginTrigger) this).getIcon(context);
        }
        ActionDescriptor triggerBuilder = getTriggerBuilder();
        return context.getResources().getDrawable(triggerBuilder != null ?
                triggerBuilder.getIconResource() : R.drawable.ic_trigger_none);
    }

    @Override
    public Drawable getSmallIcon(Context context) {
        return PluginTrigger.class.isInstance(this) ?
                ((PluginTrigger) this).getSmallIcon(context)
                : context.getResources().getDrawable(getSmallIconResId());
    }

    /**
     * Falls back to a generic small icon when no builder is registered.
     */
    public final int getSmallIconResId() {
        ActionDescriptor triggerBuilder = getTriggerBuilder();
        return triggerBuilder != null ?
                triggerBuilder.getSmallIconResource() : R.drawable.ic_trigger_none_small;
    }

    /**
     * True only for ActivityRecognitionTrigger and its subclasses.
     */
    public boolean isCustomTrigger() {
        return this instanceof ActivityRecognitionTrigger;
    }

    public static Trigger deserialize(String serialized) {
        Trigger trigger = null;

        try {
            // Reverses serialize. For "<Name>x</Name><Data>y</Data>", the registry supplies a
            // fresh instance for x, which then loads y.
            String name = AppHelpers.substringBetween("<Name>", "</Name>", serialized);
            String data = AppHelpers.substringBetween("<Data>", "</Data>", serialized);

            // A name the registry does not know gives null without reaching the catch block. A
            // registry entry that is not a Trigger throws here and goes to the catch.
            trigger = (Trigger) TriggerRegistry.instance.lookup(name);
            if (trigger != null && trigger.data != null) {
                trigger.data.deserialize(data);
            }

        } catch (Exception e) {
            AppUtils.logCrashlyticsException("Failed loading trigger", e);

            // After a failure, a permission notification is shown if the rules need any
            // permissions, and then null is returned.
            if (!PermissionsHelper.getRulePermissions(AppContextHolder.appContext).isEmpty()) {
                PermissionsHelper.showPermissionNotification(AppContextHolder.appContext);
            }
            return null;
        }

        return trigger;
    }

    /**
     * Empty by default, for subclasses to override.
     */
    public void reset() {

    }
}
