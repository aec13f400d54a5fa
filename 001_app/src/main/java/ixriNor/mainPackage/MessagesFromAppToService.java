/*
 * Carries rule and service commands as broadcasts limited to this package. sendMessage packs a
 * type code and an optional rule string into an intent, and onReceive dispatches on that code.
 * Rule messages start, restart or remove listening through RulesManagerNew. Service messages stop
 * the running DorneRioService instance, hide or show its notification, or enqueue a task, and one
 * reloads the debug-log flag from preferences. The context comes from AppContextHolder, which
 * onReceive fills if it is empty.
 */
package ixriNor.mainPackage;

import DorneRio.BaseClasses.Rule;
import DorneRio.Services.LogServices;
import DorneRio.Tasks.DorneRioTaskIntentService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AppUtils;
import app.core.AppUtils2;
import app.core.AppLog;


public class MessagesFromAppToService extends BroadcastReceiver {

    /**
     * Used as the intent action of every message sendMessage broadcasts.
     */
    private static final String PERMISSION_APP_TO_SERVICE_MESSAGE = "com.lorlara.dornerio.APP_TO_SERVICE_MESSAGE" ;
    private static final String SERVICE_MESSAGE_EXTRA_TYPE        = "extra_msg_type";
    private static final String SERVICE_MESSAGE_EXTRA_RULE_ID     = "extra_rule_id";

    /**
     * Default when the type extra is missing, which onReceive logs as an error. Codes with no
     * branch, such as 5, fall through every check and are ignored without a log.
     */
    private static final int SERVICE_MESSAGE_TYPE_UNKNOWN            = -1;
    private static final int SERVICE_MESSAGE_TYPE_NEW_RULE           = 1;
    private static final int SERVICE_MESSAGE_TYPE_CHANGED_RULE       = 2;
    private static final int SERVICE_MESSAGE_TYPE_DELETED_RULE       = 3;
    private static final int SERVICE_MESSAGE_TYPE_UNSUPPORTED_RULE   = 4;
    private static final int SERVICE_MESSAGE_TYPE_STOP_SERVICE       = 100;
    private static final int SERVICE_MESSAGE_TYPE_DISABLE_SERVICE    = 200;
    private static final int SERVICE_MESSAGE_TYPE_NOTIFICATION_HIDE  = 201;
    private static final int SERVICE_MESSAGE_TYPE_NOTIFICATION_SHOW  = 202;

    private static final int SERVICE_MESSAGE_TYPE_TURN_ON_DEBUG      = 203;
    private static final int SERVICE_MESSAGE_TYPE_STOP_SERVICE2      = 204;

    /**
     * Sending needs both checks to pass: a null application context only logs a warning, and a
     * call made inside the service process sends nothing.
     */
    public static void sendMessage(int msgType, String rule)
    {
        if (AppContextHolder.appContext == null)
        {
            AppLog.log(LogServices.LogSeverity.Warning, "Failed sending message to service (null context");
        }
        else if (!DorneRioServiceStartup.isServiceProcess())
        {
            Intent intent = new Intent(PERMISSION_APP_TO_SERVICE_MESSAGE);
            // setPackage keeps delivery to receivers in this app's own package.
            intent.setPackage(AppContextHolder.appContext.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(SERVICE_MESSAGE_EXTRA_TYPE, msgType);
            // The rule extra is left out when rule is null; onReceive then reads null, and the
            // rule branches log an error instead of acting.
            if (rule != null) {
                intent.putExtra(SERVICE_MESSAGE_EXTRA_RULE_ID, rule);
            }

            AppContextHolder.appContext.sendBroadcast(intent);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        int msgType        = intent.getIntExtra(SERVICE_MESSAGE_EXTRA_TYPE, SERVICE_MESSAGE_TYPE_UNKNOWN);
        String ruleToLoad  = intent.getStringExtra(SERVICE_MESSAGE_EXTRA_RULE_ID);

        // Filled before any branch reads AppContextHolder.appContext.
        if (AppContextHolder.appContext == null) {
            AppContextHolder.appContext = context.getApplicationContext();
        }
        AppLog.debug("Handling app to service message {msgType=" + msgType + ", rule=" + ruleToLoad + "}");

        LogServices.LogSeverity warning = LogServices.LogSeverity.Warning;
        LogServices.LogSeverity error = LogServices.LogSeverity.Error;

        // A new rule is loaded and starts listening whatever its enabled flag; a rule that fails
        // to load, or a null context, is logged and skipped.
        if (SERVICE_MESSAGE_TYPE_NEW_RULE == msgType) {
            if (ruleToLoad != null) {
                Rule rule = RulesManagerNew.loadRule(ruleToLoad);
                if (rule != null) {
                    Context startCtx = AppContextHolder.appContext;
                    if (startCtx != null) {
                        rule.startListening(startCtx);
                    } else {
                        AppLog.log(warning, "Can't START listening to new rule. null context");
                    }
                } else {
                    AppLog.log(warning, "Can't START listening to new rule. rule not loaded");
                }
            } else {
                AppLog.log(error, "Error handling MSG_NEW_RULE service message");
            }
        } else if (SERVICE_MESSAGE_TYPE_CHANGED_RULE == msgType) {
            if (ruleToLoad != null) {

                // Unregister old rule
                Rule rule = RulesManagerNew.getRule(ruleToLoad);
                if (rule != null) {
                    Context appContext = AppContextHolder.appContext;
                    if (appContext != null) {
                        rule.stopListening(appContext);
                        AppLog.debug("STOP listening to changed rule");
                    } else {
                        AppLog.log(warning, "Can't STOP listening to changed rule. null context");
                    }
                } else {
                    AppLog.log(warning, "Can't STOP listening to changed rule. rule not found");
                }

                // Register new rule, if it's enabled.
                if (AppContextHolder.appContext != null) {
                    Rule newRule = RulesManagerNew.loadRule(ruleToLoad);
                    if (newRule != null) {
                        // Unlike the new-rule branch, the enabled flag is checked here, so a rule
                        // changed to disabled stays stopped after the first half.
                        if (newRule.enabled) {
                            newRule.startListening(AppContextHolder.appContext);
                            AppLog.debug("START listening to changed rule");
                        }
                    } else {
                        AppLog.log(warning, "Can't START listening to changed rule. rule not loaded");
                    }
                } else {
                    AppLog.log(warning, "Can't START listening to changed rule. null context");
                }
            } else {
                AppLog.log(error, "Error handling MSG_CHANGED_RULE service message");
            }
        } else if (SERVICE_MESSAGE_TYPE_DELETED_RULE == msgType) {
            if (ruleToLoad != null) {
                // Deleted and unsupported rules are handled the same way, by removing the rule
                // through RulesManagerNew.
                RulesManagerNew.removeRule(ruleToLoad);
            } else {
                AppLog.log(error, "Error handling MSG_DELETED_RULE service message");
            }
        } else if (SERVICE_MESSAGE_TYPE_UNSUPPORTED_RULE == msgType) {
            if (ruleToLoad != null) {
                RulesManagerNew.removeRule(ruleToLoad);
            } else {
                AppLog.log(error, "Error handling MSG_UNSUPPORTED_RULE service message");
            }
        } else if (SERVICE_MESSAGE_TYPE_DISABLE_SERVICE == msgType) {
            // With no running service instance this message does nothing, not even caching the
            // flag. Otherwise every rule stops listening, ManualStop is cached as true, and the
            // service stops itself last.
            if (DorneRioService.serviceInstance != null) {
                RulesManagerNew.stopListeningOnAllRules();
                if (AppContextHolder.appContext != null) {
                    AppUtils2.putCachedValue(AppContextHolder.appContext, "DorneRio.Service.ManualStop", true);
                } else {
                    AppLog.log(error, "Global App context is NULL when stoping service");
                }

                DorneRioService.serviceInstance.stopSelf();
            }
        } else if (SERVICE_MESSAGE_TYPE_STOP_SERVICE2 == msgType) {
            // Same as the disable branch, except that no ManualStop flag is cached.
            if (DorneRioService.serviceInstance != null) {
                // Stop listening and then kill service
                RulesManagerNew.stopListeningOnAllRules();
                DorneRioService.serviceInstance.stopSelf();
            }
        } else if (SERVICE_MESSAGE_TYPE_NOTIFICATION_HIDE == msgType) {
            DorneRioService.cancelNotification(false);
        } else if (SERVICE_MESSAGE_TYPE_NOTIFICATION_SHOW == msgType) {
            DorneRioService.showServiceNotification(context.getApplicationContext());
        } else if (SERVICE_MESSAGE_TYPE_STOP_SERVICE == msgType) {
            // Stopping is handed to a queued task rather than done in this receiver.
            DorneRioTaskIntentService.enqueueTask(context.getApplicationContext(), 1);
        } else if (SERVICE_MESSAGE_TYPE_TURN_ON_DEBUG == msgType) {
            Context ctx = AppContextHolder.appContext;
            if (ctx != null) {
                // Reread from the settings preferences each time, defaulting to false when the key
                // is absent.
                AppLog.includeDebugInfo = (Boolean)AppUtils.getPref(ctx, "SettingsCollection", "includeDebugInfoInLog", false);
            }
        } else if (SERVICE_MESSAGE_TYPE_UNKNOWN == msgType) {
            AppLog.error("Error handling UNKNOWN service message {" + intent + "}");
        }
    }

}
