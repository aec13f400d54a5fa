package components;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.lorlara.dornerio.wear.GestureDatabaseHelper;
import com.lorlara.dornerio.wear.GestureRecordActivity;
import com.lorlara.dornerio.wear.GestureSync;

/**
 * The record screen's buttons: kind 0 start, 1 cancel, 2 restart. A gesture is recorded as five
 * samples, each under its own name in the "default" set; with the fifth, the samples are stored in
 * t_gestures under the gesture name, the phone gets the new gesture list and the screen closes.
 */
public class RecordButtonClickListener implements View.OnClickListener {
	public static final int SAMPLES = 5;

	private final GestureRecordActivity activity;
	private final int kind;

	public RecordButtonClickListener(GestureRecordActivity activity, int kind) {
		this.activity = activity;
		this.kind = kind;
	}

	@Override
	public void onClick(View v) {
		switch (kind) {
		case 0:
			activity.preRecordInstructionLayout.setVisibility(View.GONE);
			activity.recordLayout.setVisibility(View.VISIBLE);
			activity.updateProgress(activity.recordedGestures.size());
			// not bound yet: the connection starts it once bound
			startSample(activity);
			break;
		case 1:
			activity.finish();
			break;
		case 2:
			synchronized (activity) {
				try {
					if (activity.recognitionClient != null) {
						activity.recognitionClient.stopRecording();
					}
				} catch (RemoteException ex) {
					Log.e("DorneRioWear", "Error stopping the recording", ex);
				}
				activity.deleteRecordedGestures();
				activity.updateProgress(0);
			}
			startSample(activity);
			break;
		}
	}

	/** Asks the recogniser to learn the next motion as a new sample, once bound and started by the user. */
	public static void startSample(GestureRecordActivity activity) {
		synchronized (activity) {
			if (activity.recognitionClient == null || activity.recordLayout.getVisibility() != View.VISIBLE) {
				return;
			}
			String sampleName = activity.gestureName + "_" + System.currentTimeMillis() + "_"
					+ activity.recordedGestures.size();
			try {
				activity.recognitionClient.startRecording("default", sampleName);
			} catch (RemoteException ex) {
				Log.e("DorneRioWear", "Error starting to record " + sampleName, ex);
			}
		}
	}

	/** A sample was learned: count it, then record the next one or store the gesture. */
	public static void onSampleRecorded(GestureRecordActivity activity, String sampleName) {
		synchronized (activity) {
			if (activity.recognitionCallback == null) {
				return; // the screen is gone
			}
			activity.recordedGestures.add(sampleName);
			int count = activity.recordedGestures.size();
			activity.updateProgress(count);
			if (count < SAMPLES) {
				startSample(activity);
				return;
			}

			SQLiteDatabase database = new GestureDatabaseHelper(activity).getWritableDatabase();
			database.beginTransaction();
			try {
				for (Object recorded : activity.recordedGestures) {
					ContentValues values = new ContentValues();
					values.put("gesture_name", activity.gestureName);
					values.put("recorded_gesture_name", (String) recorded);
					database.insert("t_gestures", null, values);
				}
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
				database.close();
			}
			// stored: no longer deleted when the screen closes
			activity.recordedGestures.clear();
			Log.d("DorneRioWear", "Gesture " + activity.gestureName + " recorded");
		}
		GestureSync.sendGestureList(activity);
		activity.finish();
	}
}
