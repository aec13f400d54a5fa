package components;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.DataItem;

import com.lorlara.dornerio.wear.BatteryStateMonitorService;

/** Logs whether a battery level data item reached the data layer. */
public class BatteryLevelListener implements OnCompleteListener<DataItem> {
	private final BatteryStateMonitorService service;
	private final int kind;

	public BatteryLevelListener(BatteryStateMonitorService service, int kind) {
		this.service = service;
		this.kind = kind;
	}

	@Override
	public void onComplete(Task<DataItem> task) {
		if (task.isSuccessful()) {
			Log.d("DorneRioWear", "Battery level " + service.batteryLevel + "% put (" + task.getResult().getUri() + ")");
		} else {
			Log.w("DorneRioWear", "Failed putting battery level " + service.batteryLevel + "%", task.getException());
		}
	}
}
