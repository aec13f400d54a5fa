package com.google.android.gms.wearable;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in (stubs/wearable, see Wire): data items shared by the connected devices. */
public class DataClient {
    public interface OnDataChangedListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    DataClient(Context context) {
        Wire.attach(context);
    }

    public Task<DataItem> putDataItem(PutDataRequest request) {
        return Tasks.forResult(Wire.putDataItem(Wire.LOCAL.getId(), request.path, request.data));
    }

    /** The item, or a null result when nothing is stored under that uri. */
    public Task<DataItem> getDataItem(Uri uri) {
        return Tasks.forResult(Wire.getDataItem(uri));
    }

    public Task<Void> addListener(OnDataChangedListener listener) {
        Wire.addDataListener(listener);
        return Tasks.forResult(null);
    }

    public Task<Boolean> removeListener(OnDataChangedListener listener) {
        return Tasks.forResult(Wire.removeDataListener(listener));
    }
}
