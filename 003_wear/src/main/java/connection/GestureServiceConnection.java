package connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lorlara.dornerio.wear.GestureRecordActivity;
import com.lorlara.dornerio.wear.WearGestureListenerService;
import com.lorlara.gesturerecognition.gestures.IGestureRecognitionService;

import components.GestureRecognitionCallback;
import components.RecordButtonClickListener;

import gesture.GestureRecognitionClient;

/**
 * The watch's binding to GestureRecognitionService. Kind 1 (GestureRecordActivity): registers the
 * activity's callback and starts recording the first sample. Kind 2 (WearGestureListenerService):
 * starts classifying.
 */
public class GestureServiceConnection implements ServiceConnection {
	private final Object owner;
	private final int kind;

	public GestureServiceConnection (Object owner, int kind) {
		this.owner = owner;
		this.kind = kind;
	}

	@Override
	public void onServiceConnected (ComponentName name, IBinder binder) {
		IGestureRecognitionService client = IGestureRecognitionService.Stub.asInterface(binder);

		switch (this.kind) {
			case 1: {
				GestureRecordActivity activity = (GestureRecordActivity) this.owner;

				synchronized (activity) {
					activity.recognitionClient = new GestureRecognitionClient(client);

					try {
						activity.recognitionClient.setCallback(GestureRecognitionCallback.asRemoteCallback(activity.recognitionCallback));
					} catch (RemoteException ex) {
						Log.e("DorneRioWear", "Error setting the gesture recognition callback", ex);
						return;
					}
				}

				// the first sample; each learned sample asks for the next
				RecordButtonClickListener.startSample(activity);
				break;
			}

			case 2: {
				WearGestureListenerService service = (WearGestureListenerService) this.owner;

				synchronized (service) {
					service.gestureClient = new GestureRecognitionClient(client);
					service.startGestureClassification();
				}

				break;
			}
		}
	}

	@Override
	public void onServiceDisconnected (ComponentName name) {
		switch (this.kind) {
			case 1:
				((GestureRecordActivity) this.owner).recognitionClient = null;
				break;

			case 2:
				((WearGestureListenerService) this.owner).gestureClient = null;
				break;
		}
	}
}
