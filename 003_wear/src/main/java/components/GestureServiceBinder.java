package components;

import android.os.Binder;

import com.lorlara.dornerio.wear.WearGestureListenerService;

/** The local binder of WearGestureListenerService: gives bound connections the running service. */
public class GestureServiceBinder extends Binder {
	public final WearGestureListenerService owner;

	public GestureServiceBinder(WearGestureListenerService owner) {
		this.owner = owner;
	}
}
