/*
 * Listens for a package broadcast. When the installed package equals packageName, it marks the
 * host row's install button as installed and disabled, unregisters itself through the host, and
 * runs the host's receiverRef target if it can still be reached. Broadcasts for other packages are
 * ignored.
 */
package app.ui;

import DorneRio.mainPackage.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import app.core.AppLog;

final public class PackageInstalledReceiver extends BroadcastReceiver
{
    final public RequiredAppRow host;
    final public String packageName;
    
    public PackageInstalledReceiver(RequiredAppRow host, String packageName)
    {
        this.host = host;
        this.packageName = packageName;
    }
    
    @Override
    final public void onReceive(Context context, Intent intent)
    {
        AppLog.verbose("m_appInstalledReceiver:onReceive {" + intent.getDataString() + "}");
        // The data string has the form "package:com.example.app", and removing the scheme leaves
        // "com.example.app" for the comparison.
        String installedPackageName = intent.getDataString().replaceAll("package:", "");
        if (installedPackageName.equals(packageName))
        {
            // Target app was just installed. Disable button
            Button btnInstallApp = (Button) host.findViewById(R.id.btnInstallApp);
            btnInstallApp.setText(R.string.installed_app);
            btnInstallApp.setEnabled(false);
            
            host.unregisterInstallReceiver();
            
            // receiverRef may be null or may return null from get, so both checks guard the
            // execute call.
            if ((null != host.receiverRef) && (null != host.receiverRef.get()))
            {
                // Notify receiver
                host.receiverRef.get().execute();
            }
        }
    }
}
