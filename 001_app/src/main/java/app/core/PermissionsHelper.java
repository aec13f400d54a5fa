/*
 * Checks and requests the permissions that rules and screens need. hasPermission answers for a
 * single permission, using each special-access permission's own system query and PermissionChecker
 * for the rest; the list helpers build on it. Requests run through filterPermissionsToRequest,
 * which opens settings screens for special-access permissions, hands location permissions to a
 * disclosure activity, and leaves only ordinary runtime permissions for the system dialog. When a
 * result arrives, notifyPermissionResult re-checks the list and tells an ItemsListener whether
 * everything is now granted.
 */
package app.core;

import DorneRio.BaseClasses.Rule;
import DorneRio.Services.LogServices;
import DorneRio.Services.PermissionsServices;
import DorneRio.mainPackage.R;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import ixriNor.mainPackage.RulesManagerNew;

import app.data.Action;
import app.data.ActivePeriod;
import app.data.BaseTrigger;

import java.util.ArrayList;

public abstract class PermissionsHelper {
    public static void notifyPermissionResult(Context context,
                                              int requestCode,
                                              int _e_REQUEST_CODE,
                                              ArrayList<String> missingPermissions,
                                              ItemsListener unResolvedPermissionsListener) {
        // Results for other request codes are ignored.
        if (requestCode != _e_REQUEST_CODE) return;

        // Re-checks every permission rather than reading grant results, which also covers grants
        // made on settings screens. If all are granted, onItemsRemoved is called; otherwise
        // onItemsAdded receives the whole list, including any already granted. An empty list
        // counts as all granted.
        if (unResolvedPermissionsListener != null) {
            if (hasAllPermissions(context, missingPermissions)) {
                unResolvedPermissionsListener.onItemsRemoved(missingPermissions);
            } else {
                unResolvedPermissionsListener.onItemsAdded(missingPermissions);
            }
        }
    }

    /**
     * Throws when the app's target SDK is below 23, whatever the device runs. The system dialog
     * appears only if ordinary permissions remain after filtering, so no result callback follows
     * when none do.
     */
    public static void requestPermissions(Activity activity, ArrayList<String> permissions, int _e_REQUEST_CODE) throws PermissionsServices.NoPermissionsException {
        String[] mPermissions = permissions.toArray(new String[permissions.size()]);

        if (!targetsMarshmallowOrLater(activity)) {
            throw new PermissionsServices.NoPermissionsException("Request permissions called on pre-marshmallow device", mPermissions);
        } else {

            mPermissions = filterPermissionsToRequest(activity, mPermissions);
            if (mPermissions.length > 0) {
                ActivityCompat.requestPermissions(activity, mPermissions, _e_REQUEST_CODE);
            }
        }
    }

    /**
     * Same flow as requestPermissions, with the result delivered to the fragment. The fragment's
     * context is cast to Activity, so the fragment must be attached to one.
     */
    public static void requestPermissionsFromFragment(Fragment fragment, ArrayList<String> permissions, int _e_REQUEST_CODE) throws PermissionsServices.NoPermissionsException {
        String[] mPermissions = permissions.toArray(new String[0]);

        try {
            if (!targetsMarshmallowOrLater(fragment.getContext())) {
                throw new PermissionsServices.NoPermissionsException("Request permissions called on pre-marshmallow device", mPermissions);
            }else {
                mPermissions =filterPermissionsToRequest((Activity)fragment.getContext(), mPermissions);
                if (mPermissions.length > 0) {
                    fragment.requestPermissions(mPermissions, _e_REQUEST_CODE);
                }
            }
        } catch (Throwable throwable) {
            // Rethrows PermissionsServices.NoPermissionsException unchanged.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Each special-access permission is answered by its own system query; everything else counts
     * as granted only when PermissionChecker returns PERMISSION_GRANTED.
     */
    public static boolean hasPermission(Context context, String permission) {
        boolean permissionsAvailable = true;
        if(permission.equals(Manifest.permission.WRITE_SETTINGS)){

            permissionsAvailable = android.provider.Settings.System.canWrite(context);

        }else if(permission.equals(Manifest.permission.ACCESS_NOTIFICATION_POLICY)){
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            permissionsAvailable = manager.isNotificationPolicyAccessGranted();

        } else if (permission.equals("dornerio.permission.NOTIFICATION_ACCESS")) {

            // Permission will be granted if the app is allowed as "notification access" in settings
            permissionsAvailable = NotificationUtils.isNotificationListenerEnabled(context);

        } else if(permission.equals(Manifest.permission.SCHEDULE_EXACT_ALARM)){
            // Only checked from Android 12 (API 31) on
            permissionsAvailable = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                permissionsAvailable = alarmManager.canScheduleExactAlarms();
            }
        } else {
            permissionsAvailable = PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
        }

        AppLog.debug("checkPermission [" + permission + ", " + permissionsAvailable + "]");

        return permissionsAvailable;
    }

    /**
     * Appends each required permission that is missing, skipping those already listed, so repeated
     * calls with overlapping lists build one duplicate-free list in first-seen order. A null
     * required list adds nothing, and missingPermissions must not be null.
     */
    public static void addMissingPermissions(Context context,
                                              ArrayList<String> missingPermissions,
                                              ArrayList<String> requiredPermissions) {
        if(requiredPermissions == null) return;

        for (String permission : requiredPermissions) {

            boolean currentPermissionsAvailable = hasPermission(context, permission);
            if (!currentPermissionsAvailable) {
                if (!missingPermissions.contains(permission)) {
                    missingPermissions.add(permission);
                }
            }
        }
    }

    /**
     * Collects missing permissions from each rule's trigger, action, active-period start and end
     * triggers, and cancel trigger, without duplicates. Every rule must have a trigger and an
     * action. Returns an empty list when there are no rules or nothing is missing.
     */
    public static ArrayList<String> getRulePermissions(Context context) {
        ArrayList<Rule> rules = RulesManagerNew.getRules();

        // Collect the missing permissions required by the rules
        ArrayList<String> neededPermission = new ArrayList<>();
        if (rules != null) {
            for (Rule rule : rules) {
                BaseTrigger trigger = rule.trigger;
                addMissingPermissions(context, neededPermission, trigger.getPermissions());

                Action mainAction = rule.action;
                addMissingPermissions(context, neededPermission, mainAction.getPermissions());

                ActivePeriod activePeriod = rule.activePeriod;
                // Start and end triggers only count for the Triggers period type.
                if (activePeriod != null && activePeriod.activePeriodType == ActivePeriod.ActivePeriodType.Triggers) {
                    if (activePeriod.startTrigger != null) {
                        addMissingPermissions(context, neededPermission, activePeriod.startTrigger.getPermissions());
                    }
                    if (activePeriod.endTrigger != null) {
                        addMissingPermissions(context, neededPermission, activePeriod.endTrigger.getPermissions());
                    }
                }

                BaseTrigger cancelTrigger = rule.cancelTrigger;
                if (cancelTrigger != null) {
                    addMissingPermissions(context, neededPermission, cancelTrigger.getPermissions());
                }
            }
        }

        return neededPermission;
    }

    /**
     * True at the first granted permission; false when none is granted or none are passed.
     */
    public static boolean hasAnyPermission(Context context, String... requestedPermissions) {
        for (String permission : requestedPermissions) {
            if (hasPermission(context, permission)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Stops at the first missing permission; an empty list yields true.
     */
    public static boolean hasAllPermissions(Context context, ArrayList<String> permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Reads the app's targetSdkVersion, not the device's API level. If the lookup fails the value
     * stays 0 and the result is false, which makes both request methods throw
     * NoPermissionsException.
     */
    public static boolean targetsMarshmallowOrLater(Context context) {
        int targetSdkVersion = 0;
        try {
            final ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), 0);
            targetSdkVersion = info.targetSdkVersion;
        } catch (Exception ex) {
            AppLog.log(LogServices.LogSeverity.Warning, "Failed getting app targetSDK", ex);
        }

        return (targetSdkVersion >= Build.VERSION_CODES.M);
    }

    /**
     * Posts an alert that existing rules lack permissions; tapping it opens MainActivity in a new
     * task and dismisses it. The fixed id 10 makes a repeated call replace the earlier
     * notification rather than add one.
     */
    public static void showPermissionNotification(Context context) {
        final NotificationCompat.Builder builder = NotificationHelper.createChannelBuilder(context, "Service Notification Alert", NotificationManager.IMPORTANCE_DEFAULT);
        builder.setContentTitle(context.getString(R.string.required_permission_not_granted))
                .setContentText(context.getString(R.string.missing_permissions_for_existing_rules))
                .setSmallIcon(android.R.drawable.ic_dialog_alert)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX);

        Intent intent = new Intent(context, ixriNor.mainPackage.MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent; FLAG_IMMUTABLE gives
        // the explicit mutability that recent Android versions require.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pIntent);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(10,
                builder.build());
    }

    /**
     * Each ungranted special-access permission opens its own settings screen and is not returned;
     * granted ones are simply dropped, as is SCHEDULE_EXACT_ALARM below API 31. Location
     * permissions go to the disclosure activity, and everything else is returned, including
     * USE_FULL_SCREEN_INTENT below API 34. Example: CAMERA, ACCESS_FINE_LOCATION and an ungranted
     * WRITE_SETTINGS open the write-settings screen and the disclosure with ACCESS_FINE_LOCATION,
     * and return only CAMERA.
     */
    public static String[] filterPermissionsToRequest(Activity activity, String[] mPermissions) {
        ArrayList<String> filteredPermissions = new ArrayList<String>();
        ArrayList<String> locationPermissions = new ArrayList<String>();
        for (String permission : mPermissions) {
            if(permission.equals(Manifest.permission.WRITE_SETTINGS) && !hasPermission(activity, permission)){
                // If we don't have permission, we need to force the user to grant it
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivity(intent);
                }catch(Exception e){
                    AppUtils.logCrashlyticsError("Error requesting WRITE_SETTINGS permission", e);
                }
            } else if (permission.equals(Manifest.permission.ACCESS_NOTIFICATION_POLICY)) {
                NotificationManager notificationManager=(NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

                if (!notificationManager.isNotificationPolicyAccessGranted()){
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    try{
                        activity.startActivity(intent);
                    }catch(Exception ex){
                        AppUtils.logCrashlyticsError("Failed launching activity for ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS", ex);
                    }
                }
            } else if (permission.equals("dornerio.permission.NOTIFICATION_ACCESS")) {
                // Permission will be granted if the app is allowed as "notification access" in settings
                if (!hasPermission(activity, permission)) {
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    activity.startActivity(intent);
                }
            } else if (permission.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    || permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)
                    || permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {

                // Collected rather than launched here, so one disclosure screen covers every
                // location permission in the list.
                locationPermissions.add(permission);

            } else if(permission.equals(Manifest.permission.SCHEDULE_EXACT_ALARM)){
                // Show system settings to enable this permission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                    if(!alarmManager.canScheduleExactAlarms()) {
                        Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                }
            } else if(permission.equals(Manifest.permission.USE_FULL_SCREEN_INTENT) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // Show system settings to enable this permission
                NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
                if (!notificationManager.canUseFullScreenIntent()) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT);
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivity(intent);
                }
            } else {
                // Android can handle the rest...
                filteredPermissions.add(permission);
            }
        }


        // Started after any settings screens opened in the loop, with only the location
        // permissions in its "permissions" extra.
        if(locationPermissions.size() > 0){
            Intent intent = new Intent(activity, ixriNor.mainPackage.LocationPermissionDisclosureActivity.class);
            intent.putExtra("permissions", locationPermissions);
            activity.startActivity(intent);
        }

        String[] permissionsToRequest = filteredPermissions.toArray(new String[0]);
        return permissionsToRequest;
    }

    /**
     * With T erased the cast is unchecked, and at the call site T is inferred as RuntimeException,
     * so any Throwable, checked or not, is rethrown without being declared. The return type only
     * lets callers write "throw sneakyThrow(...)"; the method itself never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T)throwable;
    }
}
