package com.google.android.gms.wearable;

/** Stand-in (stubs/wearable, see Wire): one change of a data item. */
public interface DataEvent {
    int TYPE_CHANGED = 1;
    int TYPE_DELETED = 2;

    int getType();

    DataItem getDataItem();
}
