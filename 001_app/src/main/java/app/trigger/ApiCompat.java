package app.trigger;

import android.app.Person;
import android.content.Context;
import android.content.Intent;
import android.content.LocusId;
import android.content.ServiceConnection;
import android.content.pm.ShortcutInfo;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.concurrent.Executor;

/**
 * ApiCompat wraps API calls that are only available on newer API levels.
 * Note: Methods should not be called when API level is insufficient.
 */
public abstract class ApiCompat
{
    /**
     * Each wrapper calls the platform method directly, so callers must check the API level first.
     */
    public static void setLocusIdCompat(ShortcutInfo.Builder shortcutInfo, LocusId locusId)
    {
        shortcutInfo.setLocusId(locusId);
    }


    public static void setLongLivedCompat(ShortcutInfo.Builder shortcutInfo, boolean longLived)
    {
        shortcutInfo.setLongLived(longLived);
    }


    public static void setPersonsCompat(ShortcutInfo.Builder shortcutInfo, Person[] persons)
    {
        shortcutInfo.setPersons(persons);
    }


    /**
     * Save attributes to a {@code styleable} resource, passing the given default style resource.
     */
    public static void saveStyleableAttributes(CoordinatorLayout coordinatorLayout, Context context, int[] set, AttributeSet attrs, TypedArray a,
                                               int defStyleRes)
    {
        // Passes 0 as the default style attribute and defStyleRes as the resource. The offset
        // variant below does the reverse.
        coordinatorLayout.saveAttributeDataForStyleable(context, set, attrs, a, 0, defStyleRes);
    }


    /**
     * Binds to a service with an {@link Executor}.
     */
    public static boolean bindServiceWithExecutor(Context context, Intent serviceIntent, ServiceConnection conn, int flags, Executor executor)
    {
        // The platform overload takes flags and executor before the connection, so its argument
        // order differs from this wrapper's.
        return context.bindService(serviceIntent, flags, executor, conn);
    }


    /**
     * Save attributes to a {@code styleable} resource, passing the given default style attribute.
     */
    public static void saveStyleableAttributesWithOffset(CoordinatorLayout coordinatorLayout, Context context, int[] set, AttributeSet attrs,
                                                         TypedArray a, int defStyleAttr)
    {
        coordinatorLayout.saveAttributeDataForStyleable(context, set, attrs, a, defStyleAttr, 0);
    }
}
