package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in (stubs/wearable, see Wire): the program's listener of the data layer. Wire creates the
 * one declared in the receiving program's manifest and calls it as Play services would.
 */
public abstract class WearableListenerService extends Service implements DataClient.OnDataChangedListener {

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onPeerConnected(Node peer) {
    }

    public void onPeerDisconnected(Node peer) {
    }

    final void attachContext(Context base) {
        attachBaseContext(base);
    }
}
