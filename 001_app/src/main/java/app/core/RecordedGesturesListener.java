/*
 * Turns Wearable data-layer changes into gesture callbacks. For each changed data item on the
 * recorded-gestures path, it reads the string list stored under the gestures key and passes it to
 * the subclass's onGesturesRecorded.
 */
package app.core;

import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;

import java.util.ArrayList;

public abstract class RecordedGesturesListener implements DataClient.OnDataChangedListener {

    @Override
    public final void onDataChanged(DataEventBuffer event) {
        AppLog.verbose("OnGetRecordedGesturesResponse:onDataChanged");
        for (DataEvent eventArg : event) {
            if (eventArg.getDataItem().getUri().getPath().equals("/DorneRio/wearable/gestures/recorded")) {
                DataMapItem dataItem = DataMapItem.fromDataItem(eventArg.getDataItem());
                DataMap dataMap = dataItem.getDataMap();
                // getStringArrayList returns null when the key is missing, so onGesturesRecorded
                // must accept a null list.
                ArrayList<String> gestures = dataMap.getStringArrayList("gestures_array");

                onGesturesRecorded(gestures);
            }
        }
    }

    public abstract void onGesturesRecorded(ArrayList<String> gesturesJson);

}
