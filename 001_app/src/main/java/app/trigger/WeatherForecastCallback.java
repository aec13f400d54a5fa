package app.trigger;

import android.content.Context;
import android.graphics.Color;

import ixriNor.mainPackage.AppContextHolder;

import app.core.AppUtils2;
import app.core.AppLog;

/**
 * Queued on every polling tick of a WeatherTrigger2. The trigger fires when the forecast has a
 * matching window that differs from the window it last fired for, so one weather period fires
 * once.
 */
public final class WeatherForecastCallback implements ForecastListener {
    public final WeatherTrigger2 trigger;

    public WeatherForecastCallback(WeatherTrigger2 trigger) {
        this.trigger = trigger;
    }

    public final String getLastWindowKey() {
        return "DorneRio.NoolyWeather.LastWindow." + trigger.getRuleId();
    }

    @Override
    public void onSuccess(NoolyResponse response) {
        Context context = AppContextHolder.appContext;
        DateRange window = trigger.findMatchingWindow(response);
        if (context == null) {
            return;
        }
        if (window == null) {
            AppUtils2.removeCachedValue(context, getLastWindowKey());
            return;
        }
        String windowText = window.toString();
        if (!windowText.equals(AppUtils2.getCachedValue(context, getLastWindowKey()))) {
            AppUtils2.putCachedValue(context, getLastWindowKey(), windowText);
            AppLog.debug("Nooly weather window matched {" + windowText + "}");
            if (trigger.listener != null) {
                trigger.listener.onTriggerLaunched(trigger);
            }
        }
    }

    @Override
    public void onFailure(String reason) {
        trigger.logRecord(reason, Color.GRAY, false);
    }
}
