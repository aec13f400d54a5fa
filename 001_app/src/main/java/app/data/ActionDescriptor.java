/*
 * Describes one kind of action or trigger for the registry: its name, category, icons, version and
 * availability. It also gives the permissions that performAction checks and an optional locked
 * feature.
 */
package app.data;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.DorneRioBuilder;
import DorneRio.Services.VersionConfig;

import android.content.Context;

import java.util.ArrayList;

import actions.NotificationActionBuilder;
import app.core.AppUtils3;
import app.core.AppLog;
import app.trigger3.LocationTriggerBuilder;

public abstract class ActionDescriptor {
    public abstract DorneRioBuilder.ActionTriggerCategory getCategory();

    public abstract int getDescriptionResource();

    public abstract String getName();

    public abstract Integer getIconResource();

    public abstract Integer getSmallIconResource();

    public abstract Object getValue();

    public abstract int getVersion();

    public abstract boolean isAvailable();

    public boolean isTimeBased() {
        return this instanceof LocationTriggerBuilder;
    }

    public boolean isTriggerType() {
        return this instanceof NotificationActionBuilder;
    }

    public VersionConfig.LockedFeature getLockedFeature() {
        return null;
    }

    /**
     * Locked only when a feature is named and AppUtils3 reports it locked; the default null
     * feature is never locked.
     */
    public final boolean isLocked() {
        return getLockedFeature() != null && AppUtils3.isFeatureLocked(getLockedFeature());
    }

    /**
     * Returns false when no app context exists; otherwise it asks the PackageManager and logs an
     * info line when the feature is absent.
     */
    public final boolean hasHardwareFeature(String str) {
        Context context = AppContextHolder.appContext;
        if (context == null) {
            return false;
        }
        if (context.getPackageManager().hasSystemFeature(str)) {
            return true;
        }
        AppLog.info(getClass().getSimpleName() + ": Device doesn't have hardware feature " + str);
        return false;
    }

    /**
     * Null means performAction runs without any permission check.
     */
    public ArrayList getPermissions() {
        return null;
    }
}
