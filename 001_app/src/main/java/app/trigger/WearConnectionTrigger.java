/*
 * Fires when a Wear node is added or removed, depending on whether data.isConnected asks for a
 * connection or a disconnection. onStartListening registers this trigger with WearServices and
 * onStopListening removes it. The node callbacks fire for any node without checking which one
 * changed. isSupported compares the wanted state with whether a cached peer id exists.
 */
package app.trigger;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.mainPackage.R;

import android.content.Context;

import com.google.android.gms.wearable.Node;

import app.core.AppHelpers;
import app.core.AppUtils2;
import app.core.WearNodeListener;
import app.core.WearPeerNotifier;
import app.core.WearServices;
import app.data.SerializableData;
import app.data.Trigger;

public final class WearConnectionTrigger extends Trigger implements WearNodeListener {

    public WearConnectionTrigger() {
        super();
    }

    @Override
    public void onStartListening(Context context) {
        WearServices.addListener(this);
    }

    @Override
    public void onStopListening(Context context) {
        WearServices.removeListener(this);
    }

    @Override
    public void onNodeAdded(Node node) {
        // Fires on every added node when connection is wanted; removals are ignored in that case.
        app.trigger2.WearConnectionTrigger data = (app.trigger2.WearConnectionTrigger) this.data;
        if (data.isConnected) {
            listener.onTriggerLaunched(this);
        }
    }

    @Override
    public void onNodeRemoved(Node node) {
        app.trigger2.WearConnectionTrigger data = (app.trigger2.WearConnectionTrigger) this.data;
        if (!data.isConnected) {
            listener.onTriggerLaunched(this);
        }
    }

    @Override
    public SerializableData createData() {
        app.trigger2.WearConnectionTrigger data = new app.trigger2.WearConnectionTrigger();
        // New configurations default to firing on connection.
        data.isConnected = true;
        return data;
    }

    @Override
    public String getDisplayName() {
        app.trigger2.WearConnectionTrigger data = (app.trigger2.WearConnectionTrigger) this.data;
        if (data.isConnected) {
            return AppHelpers.getStringResource(R.string.trigger_desc_wear_connection_connected);
        }

        return AppHelpers.getStringResource(R.string.trigger_desc_wear_connection_disconnected);
    }

    @Override
    public int getTitleResId() {
        return R.string.trigger_display_name_wear_connection_trigger;
    }

    /**
     * Get internal name of item.
     */
    @Override
    public String getInternalName() {
        return "Wear Connection Trigger";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isSupported() {
        Context context = AppContextHolder.appContext;
        String nodeId = (String)AppUtils2.getCachedValue(context,
                "connected_android_wear_peer_id");

        // A non-null cached "connected_android_wear_peer_id" counts as connected. When
        // disconnection is wanted and no id is cached, isSupported returns true.
        boolean isConnected = nodeId != null;

        app.trigger2.WearConnectionTrigger data = (app.trigger2.WearConnectionTrigger) this.data;

        return data.isConnected == isConnected;
    }

    @Override
    public boolean isListening() {
        return true;
    }

}
