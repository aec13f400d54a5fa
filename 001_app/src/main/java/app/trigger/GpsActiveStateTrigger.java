/*
 * Listens for the GPS enabled-change broadcast and calls the listener's onTriggerLaunched when the
 * broadcast's "enabled" extra equals the configured target. Every broadcast also stores that extra
 * in lastGpsEnabled for isSupported to read. New configurations come from createData, and
 * getDisplayName turns the target into the activated or deactivated text, or a default text when
 * no data is set.
 */
package app.trigger;

import DorneRio.mainPackage.R;

import android.content.Context;
import android.content.Intent;

import app.core.AppHelpers;
import app.data.BroadcastTrigger;
import app.data.SerializableData;
import app.trigger2.GpsActiveStateTriggerData;

/**
 * Fires when the broadcast's GPS enabled flag equals the configured gpsActivated. isSupported returns
 * the last flag received, which is false until the first broadcast arrives.
 */
public final class GpsActiveStateTrigger extends BroadcastTrigger
{

    public GpsActiveStateTrigger()
    {
        lastGpsEnabled = false;
    }

    @Override
    public final int getTitleResId()
    {
        return R.string.trigger_display_name_gps_active_state_trigger;
    }

    @Override
    public final String getInternalName()
    {
        return "GPS Active State Trigger";
    }

    @Override
    public final String getAction()
    {
        return "android.location.GPS_ENABLED_CHANGE";
    }

    @Override
    public final boolean isCustomTrigger()
    {
        return true;
    }

    @Override
    public final boolean isEnabled()
    {
        return true;
    }

    @Override
    public final boolean isListening()
    {
        return true;
    }

    @Override
    public final boolean isSupported()
    {
        return lastGpsEnabled;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        GpsActiveStateTriggerData triggerData = (GpsActiveStateTriggerData)data;
        // The fallback is the opposite of the configured target, so a broadcast without the
        // "enabled" extra never matches. For example, with gpsActivated true a missing extra
        // yields false and no launch. That fallback is also what gets stored in lastGpsEnabled.
        lastGpsEnabled = intent.getBooleanExtra("enabled", !triggerData.gpsActivated);
        if(lastGpsEnabled == triggerData.gpsActivated)
            listener.onTriggerLaunched(this);
    }

    @Override
    public final SerializableData createData()
    {
        GpsActiveStateTriggerData data = new GpsActiveStateTriggerData();
        // New configurations start out firing when GPS is switched on.
        data.gpsActivated = true;
        return data;
    }

    @Override
    public final String getDisplayName()
    {
        GpsActiveStateTriggerData triggerData = (GpsActiveStateTriggerData)data;
         // Null data shows the default text, so the gpsActivated field is never read in that case.
         return triggerData != null ? (triggerData.gpsActivated ? AppHelpers.getStringResource(R.string.trigger_desc_gps_active_state_trigger_activated) : AppHelpers.getStringResource(R.string.trigger_desc_gps_active_state_trigger_deactivated)) :
        AppHelpers.getStringResource(R.string.trigger_desc_gps_active_state_trigger_default);
    }

    /**
     * Written only by the constructor and onReceive. It holds the last flag received, or the
     * fallback chosen in onReceive when the extra was missing.
     */
    public boolean lastGpsEnabled;
}
