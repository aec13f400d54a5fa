/*
 * Builds the single location trigger type and describes it with fixed resources. createTrigger
 * chooses between two implementations each time it is called, depending on whether Play services
 * is available for the shared app context. isSupportedOnDevice separately requires location
 * hardware, a location system service and GisServices.isGoogleMapsV2Supported. The list of
 * required permissions grows with the API level.
 */
package app.trigger3;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.DorneRioBuilder;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;


import app.core.GisServices;
import app.core.AppLog;

import app.trigger.LocationTrigger;
import app.trigger.LocationTriggerFused;
import app.trigger.LocationUpdateReceiver;

import builders.TriggerBuilderBase;

public final class LocationTriggerBuilder extends TriggerBuilderBase {
    @Override
    public final Object createTrigger() {
        // The fused trigger is used only when AppContextHolder.appContext is non-null and Play services reports 0
        // (ConnectionResult.SUCCESS). Otherwise this returns the plain LocationTrigger.
        if (AppContextHolder.appContext == null || GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(AppContextHolder.appContext) != ConnectionResult.SUCCESS) {
            return new LocationTrigger();
        }
        LocationTriggerFused trigger = new LocationTriggerFused();
        // The handler is bound to the main looper, so anything the trigger posts through it runs
        // on the main thread, whichever thread created the trigger.
        trigger.handler = new Handler(Looper.getMainLooper());
        trigger.lastUpdateTime = 0L;
        // The region starts as Unknown rather than inside or outside, and lastUpdateTime starts at
        // 0.
        trigger.region = LocationTrigger.IsLocationInsideRegion.Unknown;
        // Both receivers wrap this same trigger and differ only in the 0 or 1 passed with it, so
        // those two numbers must stay distinct.
        trigger.requestReceiver = new LocationUpdateReceiver(trigger, 0);
        trigger.updateReceiver = new LocationUpdateReceiver(trigger, 1);
        return trigger;
    }

    @Override
    public final String getName() {
        return "Location Trigger";
    }

    @Override
    public final int getDescriptionResId() {
        return R.string.trigger_desc_location_trigger_default;
    }

    @Override
    public final int getDisplayNameResId() {
        return R.string.trigger_display_name_location_trigger;
    }

    @Override
    public final DorneRioBuilder.ActionTriggerCategory getCategory() {
        return DorneRioBuilder.ActionTriggerCategory.Location;
    }

    @Override
    public final Integer getIconResId() {
        return R.drawable.ic_trigger_location;
    }

    /**
     * Coarse and fine location are always required. Background location is added from API 29 (Q),
     * giving three entries there and two below.
     */
    @Override // builders.TriggerBuilderBase
    public final ArrayList getRequiredPermissions() {
        ArrayList permissions = new ArrayList();
        permissions.add("android.permission.ACCESS_COARSE_LOCATION");
        permissions.add("android.permission.ACCESS_FINE_LOCATION");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions.add("android.permission.ACCESS_BACKGROUND_LOCATION");
        }
        return permissions;
    }

    @Override
    public final Integer getSmallIconResId() {
        return R.drawable.ic_trigger_location_small;
    }

    /**
     * A null context, no location feature, no location service or no GisServices support each
     * return false, and any exception is logged at Error and also yields false. The Play services
     * check in createTrigger is separate, so a supported device can still get the plain
     * LocationTrigger.
     */
    @Override
    public final boolean isSupportedOnDevice() {
        Context context = AppContextHolder.appContext;
        if (context == null) {
            return false;
        }
        try {
            if (!context.getPackageManager().hasSystemFeature("android.hardware.location")) {
                return false;
            }
            Object locationManager = AppContextHolder.appContext.getApplicationContext().getSystemService("location");
            if (locationManager == null) {
                return false;
            }
            return GisServices.isGoogleMapsV2Supported(AppContextHolder.appContext);
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "LocationTriggerBuilder.isSupportedOnDevice", e);
            return false;
        }
    }
}
