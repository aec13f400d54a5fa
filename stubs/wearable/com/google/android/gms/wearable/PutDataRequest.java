package com.google.android.gms.wearable;

import android.net.Uri;

/** Stand-in (stubs/wearable, see Wire): a data item to store under this device's node. */
public class PutDataRequest {
    final String path;
    final byte[] data;
    private boolean urgent;

    PutDataRequest(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }

    public Uri getUri() {
        return new Uri.Builder().scheme("wear").path(path).build();
    }

    public byte[] getData() {
        return data;
    }

    public PutDataRequest setUrgent() {
        urgent = true;
        return this;
    }

    public boolean isUrgent() {
        return urgent;
    }
}
