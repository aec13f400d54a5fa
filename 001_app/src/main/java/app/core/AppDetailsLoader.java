/*
 * Background task that asks AppUtils to fetch and cache one package's details from the server,
 * optionally forcing a refresh, and logs any exception instead of throwing it.
 */
package app.core;

import android.content.Context;

import app.tasks.ActionUtils;

public final class AppDetailsLoader implements Runnable {
    public final String packageName;
    public final Context context;
    public final boolean forceRefresh;


    public AppDetailsLoader(Context context, String packageName, boolean forceRefresh) {
        this.context = context;
        this.packageName = packageName;

        this.forceRefresh = forceRefresh;
    }

    @Override
    public void run() {
        String packageName = this.packageName;
        try {
            AppUtils.cacheAppDetailsFromServer(this.context.getApplicationContext(), packageName, this.forceRefresh);
        } catch (Exception ex) {
            // Every exception is caught and logged here, so a failed fetch ends run quietly rather
            // than escaping to the thread that runs it.
            ActionUtils.logError("Error getting app details on background thread {Package=", packageName, "}", ex);
        }
    }
}
