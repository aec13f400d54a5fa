package com.google.android.gms.wearable;

/** Stand-in (stubs/wearable, see Wire): a message as the receiving side gets it. */
public interface MessageEvent {
    int getRequestId();

    String getPath();

    byte[] getData();

    String getSourceNodeId();
}
