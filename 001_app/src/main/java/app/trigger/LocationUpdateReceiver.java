/*
 * Receives broadcasts for one fused location trigger in one of two modes fixed at construction.
 * Mode 0 starts a round of updates: a low-power location task plus low- and no-power update
 * requests. Any other mode reads the delivered fix, reclassifies the region, lets the trigger fire
 * or re-arm, and asks for higher accuracy while the region is still unknown. Both modes call
 * setPendingLocationRequest on the trigger.
 */
package app.trigger;

import DorneRio.Services.LogServices.LogSeverity;
import app.trigger.LocationTrigger.IsLocationInsideRegion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import app.core.AppLog;

/**
 * Приёмник сообщений о местоположении
 */
public final class LocationUpdateReceiver extends BroadcastReceiver
{
    public final int eventType; // 0 - запрос обновлений, иначе - получение местоположения

    public final LocationTriggerFused trigger;

    public LocationUpdateReceiver(LocationTriggerFused trigger, int eventType) 
    {
        super();
        this.eventType = eventType;
        this.trigger = trigger;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        switch (eventType)
        {
            case 0:
            {                
                AppLog.debug("onReceive() called with: " + " intent = [" + intent + "]");
                trigger.setPendingLocationRequest(context);

                // Запрашиваем обновления
                LocationTriggerFused.enqueueLocationTask(trigger, context, LocationRequest.PRIORITY_LOW_POWER);
                trigger.requestLowPowerUpdates(context);
                trigger.requestNoPowerUpdates(context);
                break;
            }
            default:
            {
                try
                {
                    final LocationResult result = LocationResult.extractResult(intent);
                    // An intent without a location result, or without a last fix, changes nothing
                    // apart from the final rescheduling.
                    if (result != null && result.getLastLocation() != null)
                    {
                        // The previous fix and region are kept to decide below whether this fix is
                        // worth logging.
                        Location oldLocation = trigger.lastLocation;
                        IsLocationInsideRegion oldRegion = trigger.region;

                        trigger.lastLocation = result.getLastLocation();
                        trigger.region = trigger.computeRegion(trigger.lastLocation);

                        AppLog.verbose("Location received [" + intent.getAction() + ": " + trigger.lastLocation + " (" + trigger.region + ")]");

                        // The region change is handled for every fix, Unknown included, before any
                        // accuracy escalation.
                        trigger.handleRegionChange((app.trigger2.LocationTrigger) trigger.data, trigger.region);

                        // Escalation ladder: an Unknown from a low-accuracy update requests
                        // balanced accuracy, and one from a medium-accuracy update requests high
                        // accuracy. An Unknown from any other action is only logged.
                        if (trigger.region == IsLocationInsideRegion.Unknown)
                        {
                            // Не знаем, где находимся: повторяем запрос с более высокой точностью
                            if (intent.getAction().equals("com.lorlara.dornerio.LOCATION_UPDATE_LOW_ACCURACY"))
                            {
                                LocationTriggerFused.enqueueLocationTask(trigger, context, LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                            }
                            else if (intent.getAction().equals("com.lorlara.dornerio.LOCATION_UPDATE_MEDIUM_ACCURACY"))
                            {
                                LocationTriggerFused.enqueueLocationTask(trigger, context, LocationRequest.PRIORITY_HIGH_ACCURACY);
                            }
                            else
                            {
                                trigger.logLocationReceived(trigger.region);
                            }
                        }
                        else if (trigger.region != oldRegion                    // регион изменился
                                || System.currentTimeMillis() - trigger.lastUpdateTime > LocationTriggerFused.minLogTimeDiffMs // если разница во времени сохранения больше чем заданное значение
                                || oldLocation.getAccuracy() > trigger.lastLocation.getAccuracy())
                        {
                            // Logs when the region changed, when more than minLogTimeDiffMs passed
                            // since lastUpdateTime, or when the new fix has a smaller accuracy
                            // radius than the previous one.
                            trigger.logLocationReceived(trigger.region);
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any exception is only logged, so the pending request below still runs.
                    AppLog.log(LogSeverity.Error, "Error handling location received", e);
                }

                // Runs after every delivery, whether or not the fix was usable.
                trigger.setPendingLocationRequest(context);
            }
        }
    }
}
