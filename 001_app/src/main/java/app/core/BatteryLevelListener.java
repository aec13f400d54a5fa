/*
 * Turns Wearable data-layer changes into battery-level callbacks. For each changed data item whose
 * URI path equals the battery path, it reads an int from the item's data map and passes it to the
 * subclass's onBatteryLevelChanged.
 */
package app.core;

import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;

public abstract class BatteryLevelListener implements DataClient.OnDataChangedListener {

    @Override
    public final void onDataChanged(DataEventBuffer event) {
        AppLog.verbose("OnWearableBatteryLevelChanged:onDataChanged");
        for (DataEvent eventArg : event) {
            if (eventArg.getDataItem().getUri().getPath().equals("/DorneRio/Trigger/BatteryLevel")) {
                DataMapItem dataItem = DataMapItem.fromDataItem(eventArg.getDataItem());
                DataMap dataMap = dataItem.getDataMap();
                // DataMap.getInt returns 0 when the key is absent, so a missing level reaches the
                // subclass as 0.
                int level = dataMap.getInt("battery_level");

                onBatteryLevelChanged(level);
            }
        }
    }

    public abstract void onBatteryLevelChanged(int batteryLevel);

}
