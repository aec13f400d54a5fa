/*
 * Announces a newly connected wearable peer. It caches the peer's id under a fixed key, then calls
 * onNodeAdded on each listener in WearServices.listeners. This happens while holding that map's
 * lock, so other code synchronizing on the map waits until the loop ends.
 */
package app.core;

import android.content.Context;

import com.google.android.gms.wearable.Node;

import java.util.Collection;

public abstract class WearPeerNotifier extends WearServices {

    public static final int ROLE = 0;

    public static void onWearPeerConnected(final Context applicationContext, final Node peer) {
        AppUtils2.putCachedValue(applicationContext, "connected_android_wear_peer_id", peer.getId());

        synchronized (WearServices.listeners) {
            Collection<WearNodeListener> listenersCopy = WearServices.listeners.values();
            for (WearNodeListener listener : listenersCopy) {
                listener.onNodeAdded(peer);
            }
        }
    }

}
