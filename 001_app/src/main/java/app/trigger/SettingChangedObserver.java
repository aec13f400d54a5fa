/*
 * Observes content changes on the handler passed at construction, and does nothing but log the
 * changed URI at verbose level.
 */
package app.trigger;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import app.core.AppLog;

public final class SettingChangedObserver extends ContentObserver 
{
    public SettingChangedObserver(Handler handler) 
    {
        super(handler); 
    }
    
    @Override
    public final void onChange(boolean selfChange, Uri uri) 
    {
         super.onChange(selfChange, uri);
         
         AppLog.verbose("SettingChangedTrigger.onChange (" + uri + ")");
    }
}
