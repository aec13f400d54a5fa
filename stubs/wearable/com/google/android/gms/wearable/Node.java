package com.google.android.gms.wearable;

/** Stand-in (stubs/wearable, see Wire): a device of the data layer. */
public interface Node {
    String getId();

    String getDisplayName();

    boolean isNearby();
}
