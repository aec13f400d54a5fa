/*
 * Turns each server message in the list into a rule notification. populateItems parses tagged
 * fields from the label text into a FindState, rejects messages whose required features are
 * locked, merges and deduplicates required apps, then posts a notification only for rules not yet
 * on the device. Subclasses supply the title, body text and notification type through the three
 * abstract methods, while the base builds the details intent for RuleNotificationHandlerActivity.
 * A null AppContextHolder.appContext ends the call before any parsing.
 */
package app.rules.notification;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.Rule;
import DorneRio.Services.LogServices;
import DorneRio.Services.VersionConfig;
import DorneRio.mainPackage.R;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import ixriNor.mainPackage.RuleNotificationHandlerActivity;
import ixriNor.mainPackage.RulesManagerNew;

import app.state.FindState;

import java.util.ArrayList;
import java.util.Arrays;

import app.core.AppHelpers;
import app.core.AppLog;
import app.core.AppUtils;
import app.core.CodeLabel;
import app.core.NotificationHelper;
import app.core.Plugin;
import app.core.AppUtils3;

/**
 * Turns rule-related messages into notifications
 */
public abstract class RuleNotificationBase extends Plugin {

    /**
     * Called only for messages that parsed fully, so params.rule is set.
     */
    public abstract String buildText(FindState params);

    public abstract String getTitle();

    public abstract RuleNotificationHandlerActivity.RuleNotificationType getNotificationType();

    @Override
    public final void populateItems(Context aContext, ArrayList labels) {

        if (AppContextHolder.appContext == null) {
            return;
        }

        // A setting of 0 stops the whole batch; any other value lets processing continue and is
        // not otherwise used here.
        int ruleNotificationFrequency = AppHelpers.getRuleRecommendationFrequency(AppContextHolder.appContext);
        if (ruleNotificationFrequency == 0) {
            AppLog.logMessage(LogServices.LogSeverity.Info, "Ignoring rule message. Rule recommendation setting is set to NEVER");
            return;
        }

        // Each label is handled on its own: a failure on one logs a warning and moves on to the
        // next.
        for (CodeLabel label : (ArrayList<CodeLabel>) labels) {
            String labelMsg = label.label;
            FindState params = new FindState();
            // valid stays false unless the try block reaches its last statement, so every early
            // exit below counts as a failed parse.
            params.valid = false;

            // The labeled try lets break parse jump past the catch with valid still false, the
            // same outcome as an exception but with a specific warning.
            parse:
            try {
                // Load params from message:
                // Global Id
                // Rule Config
                // Required Apps
                // Story
                // Author
                String extractedToken = AppHelpers.substringBetween("<RuleGlobalId>", "</RuleGlobalId>", labelMsg);
                if (extractedToken == null) {
                    AppLog.logMessage(LogServices.LogSeverity.Warning, "Rule message load error - no global id");
                    break parse;
                }
                // A non-numeric id throws NumberFormatException, which the catch below turns into
                // a rejected message.
                params.globalId = Long.valueOf(extractedToken);

                extractedToken = AppHelpers.substringBetween("<RuleConfig>", "</RuleConfig>", labelMsg);
                if (extractedToken == null) {
                    AppLog.logMessage(LogServices.LogSeverity.Warning, "Rule message load error - no config");
                    break parse;
                }
                params.rule = Rule.fromXml(extractedToken);
                if (params.rule == null) {
                    AppLog.logMessage(LogServices.LogSeverity.Warning, "Rule message load error - Can't load config");
                    break parse;
                }

                // Feature names are separated by semicolons and must match
                // VersionConfig.LockedFeature constants; an unknown name makes valueOf throw,
                // which also rejects the message through the catch.
                extractedToken = AppHelpers.substringBetween("<RequiredFeatures>", "</RequiredFeatures>", labelMsg);
                if (extractedToken != null) {
                    String featuresCSV = extractedToken;
                    String[] featureNames = featuresCSV.split(";");
                    for (String featureName : featureNames) {
                        // One locked feature is enough to drop the whole message.
                        if (AppUtils3.isFeatureLocked(VersionConfig.LockedFeature.valueOf(featureName))) {
                            AppLog.warning("Rule message load error - uses a locked feature (" + featureName + ")");
                            break parse;
                        }
                    }
                }

                // Story and author are optional and stay null when their tags are missing.
                params.story = AppHelpers.substringBetween("<RuleStory>", "</RuleStory>", labelMsg);
                params.author = AppHelpers.substringBetween("<RuleAuthor>", "</RuleAuthor>", labelMsg);

                // Required apps listed in the message, followed by the apps the rule itself uses
                extractedToken = AppHelpers.substringBetween("<RequiredApps>", "</RequiredApps>", labelMsg);
                ArrayList<String> requiredAppsArray = new ArrayList<String>();
                if (extractedToken != null) {
                    String packageNamesCSV = extractedToken;
                    String[] packageNames = packageNamesCSV.split(";");
                    requiredAppsArray.addAll(Arrays.asList(packageNames));
                }

                // Apps from FindState.findRequiredApps are appended after the message's own list,
                // so the two sources can overlap until the loop below.
                requiredAppsArray.addAll(FindState.findRequiredApps((Rule)params.rule));
                if (requiredAppsArray.size() > 0) {

                    // Remove duplicates:
                    int i = 0;
                    // Keeps the first occurrence of each package and removes later ones in place;
                    // e.g. [a, b, a, c, b] first loses the a at index 2, then the b at index 3,
                    // giving [a, b, c].
                    while (i < requiredAppsArray.size()) {
                        int lastIndexOf = requiredAppsArray.lastIndexOf(requiredAppsArray.get(i));
                        // i stays put while later copies of the same value remain, since a value
                        // can appear more than twice.
                        if (lastIndexOf > i) {
                            requiredAppsArray.remove(lastIndexOf);
                        } else {
                            i++;
                        }
                    }

                    String[] requiredApps = requiredAppsArray.toArray(new String[requiredAppsArray.size()]);
                    params.requiredApps = requiredApps;

                    // Refresh apps cache if needed
                    for (String packageName : requiredApps) {
                        // Only packages missing from the device trigger getCachedAppDetails with
                        // both flags true; installed ones are skipped.
                        if (!AppUtils.isPackageInstalled(AppContextHolder.appContext, packageName)) {
                            AppUtils.getCachedAppDetails(AppContextHolder.appContext, packageName, true, true);
                        }
                    }
                }

                params.valid = true;
            } catch (Exception e) {
                AppLog.log(LogServices.LogSeverity.Error, "Error deserializing featured rule params", e);
            }

            if (params.valid) {
                // Only rules whose global id RulesManagerNew does not find (index -1) produce a
                // notification; existing ones are just logged.
                if (RulesManagerNew.getRuleIndexByGlobalId(((Long) params.globalId).longValue()) == -1) {

                    NotificationCompat.Builder builder = NotificationHelper.createChannelBuilder(AppContextHolder.appContext, "Rule Recommendation", NotificationManager.IMPORTANCE_DEFAULT);
                    builder.setWhen(System.currentTimeMillis());
                    builder.setSmallIcon(R.drawable.ic_stat_notification);
                    Context iconContext = AppContextHolder.appContext;
                    if (iconContext != null) {
                        builder.setLargeIcon(
                                BitmapFactory.decodeResource(iconContext.getResources(), R.drawable.ic_launcher));
                    }
                    builder.setOngoing(false);
                    builder.setAutoCancel(true);
                    builder.setContentTitle(getTitle());
                    builder.setContentText(buildText(params));

                    Intent detailsIntent = new Intent(AppContextHolder.appContext, RuleNotificationHandlerActivity.class);
                    // rule is non-null here because valid requires it, so the serialized config is
                    // present; author may still be null.
                    detailsIntent.putExtra("extra_rule_config", params.rule != null ? ((Rule) params.rule).serialize() : null);
                    detailsIntent.putExtra("extra_rule_author", (String) params.author);
                    detailsIntent.putExtra("extra_rule_global_id", (Long) params.globalId);
                    // The type is sent as its ordinal int, so the receiving side must map it back
                    // using the same enum order.
                    detailsIntent.putExtra("extra_rule_notification_type", getNotificationType().ordinal());

                    String[] requiredApps = (String[]) params.requiredApps;
                    if (requiredApps != null && requiredApps.length > 0) {
                        detailsIntent.putExtra("extra_required_apps", requiredApps);
                    }

                    if (params.story != null) {
                        detailsIntent.putExtra("extra_rule_story", (String) params.story);
                    }

                    // The request code is the global id truncated to int, and FLAG_CANCEL_CURRENT
                    // replaces any earlier pending intent with that code, so reposting one rule
                    // refreshes its extras.
                    PendingIntent movePendingIntent = PendingIntent.getActivity(
                            AppContextHolder.appContext,
                            ((Long) params.globalId).intValue(),
                            detailsIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    builder.setContentIntent(movePendingIntent);

                    Notification notification = builder.build();

                    Context appContext = AppContextHolder.appContext;
                    if (appContext != null && notification != null) {
                        NotificationManager notificationManager = (NotificationManager) appContext.getApplicationContext()
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null) {
                            // The notification id is the same truncated id: reposting a rule
                            // replaces its notification, and ids differing by a multiple of 2^32,
                            // e.g. 1 and 4294967297, share one slot.
                            notificationManager.notify(((Long) params.globalId).intValue(), notification);
                        }
                    }
                } else {
                    AppLog.debug("Ignoring rule message (" + params.globalId + ")- rule already exists on device");
                }
            } else {
                AppLog.warning("Error loading rule params from server message (" + label.label + ")");
            }
        }
    }
}
