package com.google.android.gms.wearable;

import android.net.Uri;

/** Stand-in (stubs/wearable, see Wire): a stored data item, wear://nodeId/path. */
public interface DataItem {
    Uri getUri();

    byte[] getData();
}
