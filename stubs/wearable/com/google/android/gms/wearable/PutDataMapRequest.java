package com.google.android.gms.wearable;

/** Stand-in (stubs/wearable, see Wire): builds a PutDataRequest from a DataMap. */
public class PutDataMapRequest {
    private final String path;
    private final DataMap dataMap = new DataMap();

    private PutDataMapRequest(String path) {
        this.path = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(path, dataMap.toByteArray());
    }
}
