package app.trigger;

import com.lorvivel.sdk.service.LorvivelApiClient;

import app.core.AppLog;

/**
 * Runs the Lorvivel command that asked for the connection once the client connects.
 */
public final class LorvivelConnectionCallbacks implements LorvivelApiClient.ConnectionCallbacks {
    public final Runnable command;

    public LorvivelConnectionCallbacks(Runnable command) {
        this.command = command;
    }

    @Override
    public void onConnected() {
        AppLog.info("Connected to Lorvivel API");
        LorvivelTrigger.executeCommand(command);
    }

    @Override
    public void onFailedToConnect(int errorCode) {
        AppLog.warning("Failed connecting to Lorvivel API {errorCode=" + errorCode + "}");
    }
}
