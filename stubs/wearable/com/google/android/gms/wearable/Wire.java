package com.google.android.gms.wearable;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in (stubs/wearable): the data layer between this program and the other device, inside this JVM.
 * Play services would carry messages and data items between the phone and the watch; here the other device
 * is a peer node that a test (or a start launcher) connects with connectPeer. What this program sends to it
 * is kept in its inbox (sentTo) and handed to its Receiver when one is set; what it sends comes in through
 * receive / putPeerDataItem and reaches this program's WearableListenerService (the one its manifest
 * declares) and its DataClient listeners on the main thread, as Play services would deliver them.
 */
public final class Wire {
    /** Gets what this program sends to a peer (the peer program's side of the link). */
    public interface Receiver {
        void onMessageReceived(MessageEvent event);
    }

    static final class SimpleNode implements Node {
        final String id;
        final String displayName;
        final List<MessageEvent> inbox = new ArrayList<MessageEvent>();
        Receiver receiver;

        SimpleNode(String id, String displayName) {
            this.id = id;
            this.displayName = displayName;
        }

        public String getId() {
            return id;
        }

        public String getDisplayName() {
            return displayName;
        }

        public boolean isNearby() {
            return true;
        }

        @Override
        public String toString() {
            return "Node{" + id + ", " + displayName + "}";
        }
    }

    static final class Message implements MessageEvent {
        final int requestId;
        final String path;
        final byte[] data;
        final String sourceNodeId;

        Message(int requestId, String path, byte[] data, String sourceNodeId) {
            this.requestId = requestId;
            this.path = path;
            this.data = data;
            this.sourceNodeId = sourceNodeId;
        }

        public int getRequestId() {
            return requestId;
        }

        public String getPath() {
            return path;
        }

        public byte[] getData() {
            return data;
        }

        public String getSourceNodeId() {
            return sourceNodeId;
        }

        @Override
        public String toString() {
            return "MessageEvent{" + path + " from " + sourceNodeId + ", " + (data == null ? 0 : data.length) + " bytes}";
        }
    }

    static final class StoredItem implements DataItem, DataEvent {
        final Uri uri;
        final byte[] data;

        StoredItem(Uri uri, byte[] data) {
            this.uri = uri;
            this.data = data;
        }

        public Uri getUri() {
            return uri;
        }

        public byte[] getData() {
            return data;
        }

        public int getType() {
            return TYPE_CHANGED;
        }

        public DataItem getDataItem() {
            return this;
        }
    }

    static SimpleNode LOCAL = new SimpleNode("local", "This device");
    private static final Map<String, SimpleNode> peers = new LinkedHashMap<String, SimpleNode>();
    private static final Map<String, StoredItem> items = new LinkedHashMap<String, StoredItem>();
    private static final List<DataClient.OnDataChangedListener> dataListeners = new ArrayList<DataClient.OnDataChangedListener>();
    private static Context context;
    private static WearableListenerService service;
    private static int nextRequestId = 1;

    private Wire() {
    }

    /** The program's context; the clients pass theirs, a test may pass the application before a peer connects. */
    public static synchronized void attach(Context ctx) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (context != app) {
            context = app;
            service = null;
        }
    }

    /** Names this device's node (its data items are stored under wear://id/path). */
    public static synchronized void setLocalNode(String id, String displayName) {
        LOCAL = new SimpleNode(id, displayName);
    }

    /** Connects the other device; this program's listener service gets onPeerConnected. */
    public static Node connectPeer(String id, String displayName, Receiver receiver) {
        final SimpleNode peer = new SimpleNode(id, displayName);
        peer.receiver = receiver;
        synchronized (Wire.class) {
            peers.put(id, peer);
        }
        onMain(new Runnable() {
            public void run() {
                WearableListenerService s = service();
                if (s != null) {
                    s.onPeerConnected(peer);
                }
            }
        });
        return peer;
    }

    public static void disconnectPeer(String id) {
        final SimpleNode peer;
        synchronized (Wire.class) {
            peer = peers.remove(id);
        }
        if (peer != null) {
            onMain(new Runnable() {
                public void run() {
                    WearableListenerService s = service();
                    if (s != null) {
                        s.onPeerDisconnected(peer);
                    }
                }
            });
        }
    }

    /** The messages this program sent to a peer, oldest first. */
    public static synchronized List<MessageEvent> sentTo(String nodeId) {
        SimpleNode peer = peers.get(nodeId);
        return peer == null ? Collections.<MessageEvent>emptyList() : new ArrayList<MessageEvent>(peer.inbox);
    }

    /** A message from a peer to this program: delivered to its WearableListenerService. */
    public static void receive(String fromNodeId, String path, byte[] data) {
        final Message message;
        synchronized (Wire.class) {
            message = new Message(nextRequestId++, path, data, fromNodeId);
        }
        onMain(new Runnable() {
            public void run() {
                WearableListenerService s = service();
                if (s == null) {
                    Log.w("Wire", "No WearableListenerService in the manifest: dropped " + message);
                } else {
                    s.onMessageReceived(message);
                }
            }
        });
    }

    /** A data item a peer stored: kept under wear://nodeId/path and announced to the DataClient listeners. */
    public static DataItem putPeerDataItem(String nodeId, String path, DataMap dataMap) {
        return putDataItem(nodeId, path, dataMap.toByteArray());
    }

    /** Forgets peers, items and listeners (between tests). */
    public static synchronized void reset() {
        peers.clear();
        items.clear();
        dataListeners.clear();
        service = null;
        context = null;
        LOCAL = new SimpleNode("local", "This device");
    }

    static int sendMessage(String fromNodeId, String toNodeId, String path, byte[] data) {
        SimpleNode peer;
        Message message;
        synchronized (Wire.class) {
            peer = peers.get(toNodeId);
            if (peer == null) {
                return -1;
            }
            message = new Message(nextRequestId++, path, data, fromNodeId);
            peer.inbox.add(message);
        }
        Log.d("Wire", "Sent " + message + " to " + toNodeId);
        if (peer.receiver != null) {
            peer.receiver.onMessageReceived(message);
        }
        return message.requestId;
    }

    static synchronized List<Node> connectedNodes() {
        return new ArrayList<Node>(peers.values());
    }

    static DataItem putDataItem(String nodeId, String path, byte[] data) {
        final StoredItem item = new StoredItem(new Uri.Builder().scheme("wear").authority(nodeId).path(path).build(), data);
        final List<DataClient.OnDataChangedListener> listeners;
        synchronized (Wire.class) {
            items.put(item.uri.toString(), item);
            listeners = new ArrayList<DataClient.OnDataChangedListener>(dataListeners);
        }
        onMain(new Runnable() {
            public void run() {
                List<DataEvent> events = new ArrayList<DataEvent>();
                events.add(item);
                for (DataClient.OnDataChangedListener listener : listeners) {
                    listener.onDataChanged(new DataEventBuffer(events));
                }
            }
        });
        return item;
    }

    static synchronized DataItem getDataItem(Uri uri) {
        return items.get(uri.toString());
    }

    static synchronized void addDataListener(DataClient.OnDataChangedListener listener) {
        if (!dataListeners.contains(listener)) {
            dataListeners.add(listener);
        }
    }

    static synchronized boolean removeDataListener(DataClient.OnDataChangedListener listener) {
        return dataListeners.remove(listener);
    }

    /** The listener service the program's manifest declares, created once as Play services would bind it. */
    private static synchronized WearableListenerService service() {
        if (service == null && context != null) {
            try {
                ServiceInfo[] declared = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
                for (ServiceInfo info : declared == null ? new ServiceInfo[0] : declared) {
                    Class<?> c = Class.forName(info.name, true, Wire.class.getClassLoader());
                    if (WearableListenerService.class.isAssignableFrom(c)) {
                        WearableListenerService created = (WearableListenerService) c.getDeclaredConstructor().newInstance();
                        created.attachContext(context);
                        created.onCreate();
                        service = created;
                        break;
                    }
                }
            } catch (Exception e) {
                Log.e("Wire", "Error creating the WearableListenerService", e);
            }
        }
        return service;
    }

    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
