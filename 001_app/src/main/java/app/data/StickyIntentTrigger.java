/*
 * Splits broadcast delivery for a trigger into a first-intent path and a regular path. The
 * constructor checks once for a sticky broadcast matching the trigger's action and records the
 * result in stickyCheck. onReceive then sends the next intent to onFirstIntent and every later one
 * to onIntent.
 */
package app.data;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Services.LogServices;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.core.AppUtils;
import app.core.AppLog;

public abstract class StickyIntentTrigger extends BroadcastTrigger
{
    /**
     * True when a sticky broadcast for the action existed at construction,
     * so the next received intent is handled as the first one
     */
    public boolean stickyCheck = false;

    public StickyIntentTrigger()
    {
        Context context = AppContextHolder.appContext;

        if (context != null)
        {
            IntentFilter filter = new IntentFilter(getAction());
            // The non-null or null result of this call alone decides stickyCheck.
            if (AppUtils.registerReceiverCompat(context, null, filter) == null)
            {
                stickyCheck = false;
                AppLog.debug("Sticky " + this.getAction() + " is null");
            }
            else
            {
                stickyCheck = true;
                AppLog.debug("Sticky " + this.getAction() + " is NOT null");
            }
        }
        else
        {
            // Without an application context stickyCheck stays false, so every intent goes to
            // onIntent.
            AppLog.log(LogServices.LogSeverity.Warning, "StickyIntentTrigger - Gloabl App context is null");
        }
    }

    public abstract void onIntent(Intent intent);

    /**
     * The default does nothing, so the first intent after a sticky broadcast is dropped unless a
     * subclass overrides this method.
     */
    public void onFirstIntent(Intent intent)
    {

    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        if (stickyCheck)
        {
            onFirstIntent(intent);
            stickyCheck = false;
        }
        else
        {
            onIntent(intent);
        }
    }
}
