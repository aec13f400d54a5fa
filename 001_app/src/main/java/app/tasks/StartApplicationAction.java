/*
 * Defines a rule action that launches another app from a stored value, which is either a flattened
 * component name or a plain package name. Before Android 10 the launch intent is started directly.
 * From Android 10 on, it is wrapped in a full-screen notification whose pending intent opens
 * StartApplicationActionActivity with the launch intent attached. The same stored value also
 * yields the package reported as required and an application-status trigger reported as required.
 */
package app.tasks;

import DorneRio.BaseClasses.ActionFailedException;
import DorneRio.BaseClasses.Rule;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import ixriNor.mainPackage.StartApplicationActionActivity;

import actiondata.StartApplicationActionData;

import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppLog;
import app.core.NotificationHelper;

import app.data.Action;
import app.data.ApplicationAction;
import app.data.BaseTrigger;
import app.data.BrowseField;
import app.data.SerializableData;
import app.trigger.ApplicationStatusTrigger;

import java.util.ArrayList;

@SuppressWarnings("JavaDoc")
public final class StartApplicationAction extends Action
{
    @Override
    public final SerializableData createData()
    {
        return new StartApplicationActionData();
    }

    @Override
    public final String getDisplayName()
    {
        // The description is filled in with the browse field's display value, not its raw stored
        // value.
        return AppHelpers.getFormattedString( R.string.action_desc_start_application_action , ( (StartApplicationActionData) data ).applicationsBrowseIntent.getDisplayValue() );
    }

    @Override
    public final int getTitleResId()
    {
        return R.string.action_display_name_start_application_action;
    }

    @Override
    public final String getInternalName()
    {
        return "Start Application Action";
    }

    @Override
    public final boolean isEnabled()
    {
        return true;
    }

    @Override
    public final void run(Context context) throws ActionFailedException
    {
        // Running without a rule passes null, so the notification title falls back to
        // getDescription.
        execute(context, null);
    }

    @Override
    public final void execute(Context context, Rule rule) throws ActionFailedException
    {
        // Missing data, or data of another type, makes this a silent no-op rather than a failure.
        if ( data != null && data instanceof StartApplicationActionData )
        {
            try
            {
                String appComponentInfo = ( (StartApplicationActionData) data ).applicationsBrowseIntent.value;
                Intent launchIntent = new Intent();
                // unflattenFromString yields a component only for "package/class" text such as
                // "com.example/.MainActivity". Plain "com.example" gives null and is resolved
                // through the package manager's launch intent instead.
                ComponentName componentName = ComponentName.unflattenFromString(appComponentInfo);
                if ( null != componentName )
                {
                    launchIntent.setComponent(componentName);
                }
                else {
                    launchIntent = context.getPackageManager().getLaunchIntentForPackage(appComponentInfo);
                }
                // When neither lookup finds a target, this throw lets the catch below log it and
                // turn it into ActionFailedException like any other launch error.
                if ( null == launchIntent )
                {
                    throw new NullPointerException("app " + appComponentInfo + " not installed?");
                }

                // NEW_TASK allows starting the activity from a context that is not an Activity.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                {
                    context.startActivity(launchIntent);
                }
                else // from Android 10 on, start the app through a full-screen notification
                {
                    Intent fullscreenIntent = new Intent(context.getApplicationContext(), StartApplicationActionActivity.class);
                    fullscreenIntent.putExtra("application_intent", launchIntent);
                    fullscreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The request code and the notification id both come from the stored string's
                    // hash. Starting the same app again therefore posts under the same tag and id,
                    // which replaces the earlier notification.
                    int startId = appComponentInfo.hashCode();
                    fullscreenIntent.putExtra("notification_id", startId);
                    // FLAG_ONE_SHOT lets the pending intent fire only once, and FLAG_IMMUTABLE
                    // keeps its intent fixed after creation.
                    PendingIntent startApplicationPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), startId, fullscreenIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

                    NotificationCompat.Builder builder = NotificationHelper.createChannelBuilder( context , this.getInternalName() , NotificationManager.IMPORTANCE_MAX ).setWhen( System.currentTimeMillis() ).setSmallIcon( R.drawable.ic_stat_notification ).setContentTitle( rule != null ? rule.description : this.getDescription() ).setContentText( this.getDisplayName() ).setPriority( NotificationCompat.PRIORITY_MAX );
                    builder.setAutoCancel(true);
                    // Auto-cancel removes the notification once it is tapped, and the second
                    // argument marks the full-screen intent as high priority.
                    builder.setFullScreenIntent(startApplicationPendingIntent, true);
                    // The large icon is added only when the launch intent names a component, using
                    // the icon that AppUtils.getAppDetails returns for that package.
                    if(launchIntent.getComponent() != null) {
                        Drawable icon = AppUtils.getAppDetails(context, launchIntent.getComponent().getPackageName()).icon;
                        Bitmap bitmap = null;
                        if (icon instanceof BitmapDrawable) {
                            bitmap = ((BitmapDrawable) icon).getBitmap();
                        } else {
                            // Other drawables are painted onto a new ARGB_8888 bitmap at their
                            // intrinsic size. A size of zero or below is raised to 1 because
                            // createBitmap rejects non-positive dimensions, so -1 by -1 becomes a
                            // 1 by 1 bitmap.
                            int width = icon.getIntrinsicWidth();
                            if(width <= 0)
                                width = 1;
                            int height = icon.getIntrinsicHeight();
                            if(height <= 0)
                                height = 1;
                            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                            icon.draw(canvas);
                        }
                        builder.setLargeIcon(bitmap);
                    }

                    // show notification
                    NotificationManagerCompat nm = NotificationManagerCompat.from(context.getApplicationContext());
                    String nmtag = "start_application";
                    nm.notify(nmtag, startId, builder.build());
                }
            }
            catch ( Exception e )
            {
                AppLog.log( LogServices.LogSeverity.Error , "Error starting application" , e );
                throw new ActionFailedException( this );
            }
        }
    }

    @Override
    public final ArrayList getRequiredApps()
    {
        try
        {
            // Returns the package the stored value names: the component's package, or the value
            // itself when it has no slash. "com.example/.Main" and "com.example" both give
            // ["com.example"]. A value with a slash that fails to parse is logged and gives an
            // empty list, while null data, a null field or any exception gives null.
            ApplicationAction data = (StartApplicationActionData) this.data;
            BrowseField field;
            if ( data != null )
            {
                field = data.applicationsBrowseIntent;
                if ( field != null )
                {
                    ComponentName componentName = ComponentName.unflattenFromString( field.value );
                    ArrayList permissions = new ArrayList();
                    if ( componentName != null )
                    {
                        permissions.add( componentName.getPackageName() );
                    }
                    else if ( data.applicationsBrowseIntent.value.indexOf( '/' ) == -1 )
                    {
                        permissions.add( data.applicationsBrowseIntent.value );
                    }
                    else
                    {
                        AppUtils.logEventType6( "Failed getting required apps for StartApplicationAction [" + data.applicationsBrowseIntent.value + "]" );
                    }

                    return permissions;
                }
            }
        }
        catch ( Exception e )
        {
            AppLog.log( LogServices.LogSeverity.Error , "Error getting required apps for StartApplicationAction" , e );
        }

        return null;
    }

    @Override
    public final ArrayList getRequiredPermissions()
    {
        // Returns a single application-status trigger whose data carries the same stored value
        // with applicationActivated set. This requires data to be a StartApplicationActionData
        // with a browse field, since both are dereferenced directly.
        BaseTrigger baseTrigger = new ApplicationStatusTrigger();
        app.trigger2.ApplicationStatusTrigger data = new app.trigger2.ApplicationStatusTrigger();
        String value = ( (StartApplicationActionData) this.data ).applicationsBrowseIntent.value;
        data.applicationsBrowseIntent.value = value;
        data.applicationActivated = true;
        baseTrigger.data = data;
        ArrayList permissions= new ArrayList<>();
        permissions.add(baseTrigger);
        return permissions;
    }
}
