package components;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.wear.WearMessenger;

import com.lorlara.dornerio.wear.GestureDatabaseHelper;
import com.lorlara.dornerio.wear.GestureRecordActivity;
import com.lorlara.dornerio.wear.WearGestureListenerService;
import com.lorlara.gesturerecognition.gestures.IGestureRecognitionListener;
import com.lorlara.gesturerecognition.gestures.classifier.Distribution;

/**
 * What the gesture recognition service reports. Kind 0 (GestureRecordActivity): each learned sample
 * advances the recording (see RecordButtonClickListener). Kind 1 (WearGestureListenerService): a
 * recognised motion is mapped from its recorded sample to the gesture name and sent to the phone as
 * "name@@@distance@@@screenOn".
 */
public class GestureRecognitionCallback extends IGestureRecognitionListener.Stub {
	private final Object owner;
	private final int kind;

	public GestureRecognitionCallback(Object owner, int kind) {
		this.owner = owner;
		this.kind = kind;
	}

	public static IGestureRecognitionListener asRemoteCallback(GestureRecognitionCallback callback) {
		return IGestureRecognitionListener.Stub.asInterface(callback);
	}

	@Override
	public void onGestureLearned(final String label) {
		if (kind != 0) {
			return;
		}
		final GestureRecordActivity activity = (GestureRecordActivity) owner;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RecordButtonClickListener.onSampleRecorded(activity, label);
			}
		});
	}

	@Override
	public void onGestureRecognized(Distribution distribution) {
		if (kind != 1 || distribution == null || distribution.label == null) {
			return;
		}
		WearGestureListenerService service = (WearGestureListenerService) owner;
		String gestureName = null;
		SQLiteDatabase database = new GestureDatabaseHelper(service).getReadableDatabase();
		Cursor cursor = database.query("t_gestures", new String[] { "gesture_name" }, "recorded_gesture_name=?",
				new String[] { distribution.label }, null, null, null);
		if (cursor.moveToFirst()) {
			gestureName = cursor.getString(0);
		}
		cursor.close();
		database.close();

		if (gestureName == null) {
			Log.d("DorneRioWear", "Recognized sample " + distribution.label + " belongs to no stored gesture");
			return;
		}
		Log.d("DorneRioWear", "Gesture recognized (" + gestureName + ", " + distribution.minDistance + ")");
		WearMessenger.sendMessage(service, "DorneRio/wearable/gestures/recognized",
				gestureName + "@@@" + distribution.minDistance + "@@@" + service.isScreenOn());
	}
}
