/*
 * A table row showing an app a rule needs, with its icon, name and an install button. The
 * constructor looks up the app's details. An installed app gets a disabled "installed" button.
 * Otherwise the cached details decide whether a background task fetches the data, the install
 * button gets a click listener with the rule name, and a receiver watches for package installs.
 * unregisterInstallReceiver runs on detach and in finalize. It ignores failures and clears the
 * field, so repeat calls do nothing.
 */
package app.ui;

import DorneRio.Services.AppDetails;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import app.core.AppInfo;
import app.core.AppUtils;
import app.core.AppLog;
import app.listeners.ActionClickListener;
import app.tasks.BackgroundTask;

import java.lang.ref.WeakReference;

public final class RequiredAppRow extends TableRow {
    public final String packageName;

    public RequiredAppRow (final Context context, final String packageName) {
        // Rows built without a rule name pass "RequiredApp" to the install click listener.
        this (context, packageName, "RequiredApp");
    }

    public PackageInstalledReceiver installReceiver = null;

    public WeakReference<EditRuleSliderTask> receiverRef = null;

    public final void unregisterInstallReceiver() {
        if (installReceiver != null) {
            try {
                AppLog.verbose("unregisterReceiver(m_appInstalledReceiver)");
                // An exception here, for example for a receiver that is no longer registered, is
                // swallowed, and the field is still cleared below.
                getContext().unregisterReceiver(installReceiver);
            } catch (Exception e) {
                // Ignored
            }
            installReceiver = null;
        }
    }

    @Override
    public void finalize() throws Throwable {
        unregisterInstallReceiver ();
        super.finalize();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterInstallReceiver ();
    }

    public RequiredAppRow(final Context context, final String packageName, final String ruleName) {
        super (context);
        inflate (context, R.layout.view_required_app, this);
        final AppInfo appDetails = AppUtils.getAppDetails (context, packageName);

        this.packageName = packageName;
        // The field is still null here, so this call has no effect.
        unregisterInstallReceiver ();
        final Button btnInstall = (Button) findViewById(R.id.btnInstallApp);
        final ImageView imgIcon = (ImageView) findViewById(R.id.imgAppIcon);
        final TextView txtName = (TextView) findViewById(R.id.txtAppName);

        final Drawable iconDrawable = appDetails.icon;
        String appName = appDetails.name;
        // An installed app gets no receiver and no click listener, only a disabled button.
        if (appDetails.installed)
        {
            btnInstall.setText(R.string.installed_app);
            btnInstall.setEnabled(false);
            if(null != iconDrawable)
            {
                imgIcon.setImageDrawable(iconDrawable);
            }
            txtName.setText(appName);
        } else {
            final AppInfo cachedAppDetails = AppUtils.getCachedAppDetails(getContext(), packageName, false, false);
            // Fetch the app details from the server when no local data is available
            if (AppDetails.AppDataSource.Dummy == cachedAppDetails.primarySource ||
                    AppDetails.AppDataSource.Dummy == cachedAppDetails.fallbackSource       ) {
                // The task runs on the thread pool executor, so it does not wait behind other
                // AsyncTasks on the default serial executor.
                AppLog.debug("Required app data can't be found on device. Fetching from server (" + packageName + ")");
                (new BackgroundTask(this, GET_APP_DETAILS)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
            else {
                if (null != iconDrawable)
                {
                    imgIcon.setImageDrawable(iconDrawable);
                }
                txtName.setText(appName);
            }
            btnInstall.setText(R.string.install_app);
            btnInstall.setOnClickListener(new ActionClickListener(4, this, ruleName));

            installReceiver = new PackageInstalledReceiver(this, packageName);
            // ACTION_PACKAGE_ADDED intents carry a package: URI. Without the data scheme the
            // filter would match none of them.
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            AppUtils.registerReceiverCompat (getContext(), installReceiver, filter);
        }
    }

    /**
     * Code given to BackgroundTask for this row's app-details fetch.
     */
    private static final int GET_APP_DETAILS = 4;
}
