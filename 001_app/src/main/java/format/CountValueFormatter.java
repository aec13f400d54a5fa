package format;

import DorneRio.Services.LogServices;
import app.core.AppLog;
import app.core.StatusListener;
import ixriNor.mainPackage.DorneRioServiceStartup;

/**
 * Result of the periodic carrier-store licence check (kind 10, from the background network job):
 * a verified licence lets the service go on; any refusal or failure stops the service, as the
 * app does when the check fails on start.
 */
public final class CountValueFormatter implements StatusListener {
    public final int kind;

    public CountValueFormatter(int kind, byte unused) {
        this.kind = kind;
    }

    @Override
    public void onError2() {
        AppLog.info("Periodic license check passed");
    }

    @Override
    public void onProgress(int code) {
        refused("license verification failed (" + code + ")");
    }

    @Override
    public void onStart() {
        refused("store app not installed");
    }

    @Override
    public void setLoading(boolean loading) {
        refused("store app updating");
    }

    @Override
    public void setVisible(boolean visible) {
        if (!visible) {
            refused("can't connect to the store");
        }
    }

    private void refused(String reason) {
        AppLog.log(LogServices.LogSeverity.Warning, "Periodic license check failed: " + reason);
        DorneRioServiceStartup.stopDorneRioService(false);
    }
}
