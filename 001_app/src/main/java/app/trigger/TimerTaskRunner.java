package app.trigger;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.TimerTask;

/** Lets every registered ApplicationStatusTrigger check the current activity usage.
 */
@SuppressWarnings("WeakerAccess")
public final class TimerTaskRunner extends TimerTask 
{
    @Override
    public final void run() 
    {
        // Holds the list lock for the whole pass. An exception ends the pass silently and
        // skips the remaining triggers.
        try
        {
            ArrayList<ApplicationStatusTrigger> triggers = ApplicationStatusTrigger.registeredTriggers;
            if (triggers != null)
            {
                synchronized (triggers)
                {
                    for (ApplicationStatusTrigger trigger : triggers)
                    {
                        trigger.checkActivityUsage();
                    }
                }
            }
        }
        catch (Exception ignored)
        {
        }
    }
}
