package app.core;

import DorneRio.Services.AppDetails;
import android.graphics.drawable.Drawable;

/**
 * An app's name and icon, whether it is installed, and where the name (primarySource) and the
 * icon (fallbackSource) came from.
 */
public final class AppInfo {
    public final String name;
    public final Drawable icon;
    public final boolean installed;
    public final AppDetails.AppDataSource primarySource;
    public final AppDetails.AppDataSource fallbackSource;

    public AppInfo(String name, Drawable icon, boolean installed, AppDetails.AppDataSource primarySource, AppDetails.AppDataSource fallbackSource) {
        this.name = name;
        this.icon = icon;
        this.installed = installed;
        this.primarySource = primarySource;
        this.fallbackSource = fallbackSource;
    }
}
