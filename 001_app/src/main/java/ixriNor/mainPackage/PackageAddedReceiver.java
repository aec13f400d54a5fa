/*
 * Handles a package-added broadcast by checking whether the new package has a stored app referral
 * and, if so, reporting its install to analytics. The referral row's timestamp decides whether the
 * install counts as timely, and only then is its install_timestamp column set to now. The network
 * column decides which set of event fields is sent. Any exception along the whole path is caught
 * and logged, so nothing is thrown out of onReceive.
 */
package ixriNor.mainPackage;

import DorneRio.Services.LogServices;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import app.core.AnalyticsReporter;
import app.core.AppLog;
import app.database.DorneRioDbHelper;

public class PackageAddedReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            // Set before any early return, so the shared context is in place for the rest of this
            // call and for later code.
            AppContextHolder.appContext = context.getApplicationContext();

            if (intent == null || intent.getData() == null)
                return;

            // The data string has the form "package:com.example.app", and removing the scheme
            // prefix leaves the bare package name used to look up the referral row.
            String packageName = intent.getDataString().replaceAll("package:", "");
            if (packageName == null)
                return;
            AppLog.verbose("PackageAddedReceiver:onReceive {Intent=" + intent.getAction() + ", " + packageName + "}");

            // Check if the the package was installed with referral parameters.
            Cursor c;
            // A null cursor means no referral row exists for this package, which is logged at
            // verbose level in the else branch.
            if ((c = DorneRioDbHelper.getAppReferral(context, packageName)) != null) {
                long referralTimestamp = c.getLong(c.getColumnIndex("referral_timestamp"));
                int adNetworkCode = c.getInt(c.getColumnIndex("network"));
                long timeSinceReferral = System.currentTimeMillis() - referralTimestamp;
                AppLog.debug("PackageAddedReceiver: Package added with referral (referralTimestamp=" + referralTimestamp + ", timeSinceReferral=" + timeSinceReferral + "}");

                // Report analytics and update referral status in database.
                String eventName = "App Referral Installed";
                // 10 * 60 * 1000 is 600,000 ms, ten minutes. An install 5 minutes after the
                // referral counts as timely, while one after 12 minutes is reported under the
                // delayed event name and leaves install_timestamp unchanged.
                if (timeSinceReferral < 10 * 60 * 1000) {
                    AppLog.info("PackageAddedReceiver: Package " + packageName + " added with referral within defined timeframe");
                    // Update install "timestamp" field in referral table.
                    ContentValues updatedValues = new ContentValues();
                    updatedValues.put("install_timestamp", System.currentTimeMillis());
                    // Only rows whose package_name equals this package are updated, with the name
                    // passed as a bound selection argument.
                    context.getContentResolver().update(
                            DorneRioDbHelper.tableUri(context, "t_app_referral"),
                            updatedValues,
                            "package_name=?",
                            new String[] {packageName});

                } else {
                    eventName = "App Referral Installed Delayed";
                }
                // A network code of -1 means the row carries no ad network, and that path sends
                // fewer fields with a null value. With a network, the cost per install becomes a
                // whole number by multiplying by 100 and truncating, so 1.257 gives 125.
                if (adNetworkCode != -1) {
                    double cpi = c.getDouble(c.getColumnIndex("cpi"));
                    String countryName = c.getString(c.getColumnIndex("country"));
                    AnalyticsReporter.reportEventDetailed(context, "Event", eventName,
                            packageName, (long) (cpi * 100),
                            "Package Name", packageName, "Time Since Referral", Long.toString(timeSinceReferral),
                            "Country", countryName,
                            "Ad Network Code", Integer.toString(adNetworkCode));
                } else {
                    AnalyticsReporter.reportEventDetailed(context, "Event", eventName,
                            packageName, null, "Package Name", packageName,
                            "Time Since Referral", Long.toString(timeSinceReferral));
                }

                // The cursor is closed only after every column read above has been done.
                c.close();
            } else {
                AppLog.verbose("PackageAddedReceiver: Package added without referral");
            }
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error handling package added", e);
        }
    }
}
