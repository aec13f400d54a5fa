package components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import com.lorlara.dornerio.wear.BatteryStateMonitorService;

/**
 * On each battery change, publishes the level in percent to the phone as the data item
 * /DorneRio/Trigger/BatteryLevel ("battery_level"), when it differs from the last one published.
 */
public class BatteryChangedReceiver extends BroadcastReceiver {
	private final BatteryStateMonitorService service;
	private final int kind;

	public BatteryChangedReceiver(BatteryStateMonitorService service, int kind) {
		this.service = service;
		this.kind = kind;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		if (level < 0 || scale <= 0) {
			return;
		}
		int batteryLevel = level * 100 / scale;
		if (batteryLevel == service.batteryLevel) {
			return;
		}
		service.batteryLevel = batteryLevel;
		Log.d("DorneRioWear", "Battery level changed to " + batteryLevel + "%");

		PutDataMapRequest dataMap = PutDataMapRequest.create("/DorneRio/Trigger/BatteryLevel");
		dataMap.getDataMap().putInt("battery_level", batteryLevel);
		Task<DataItem> put = Wearable.getDataClient(context).putDataItem(dataMap.asPutDataRequest().setUrgent());
		if (service.batteryListener != null) {
			put.addOnCompleteListener(service.batteryListener);
		}
	}
}
