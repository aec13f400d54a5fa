package binding;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.lorlara.gesturerecognition.gestures.Gesture;
import com.lorlara.gesturerecognition.gestures.GestureRecognitionService;
import com.lorlara.gesturerecognition.gestures.IGestureRecognitionListener;
import com.lorlara.gesturerecognition.gestures.IGestureRecognitionService;
import com.lorlara.gesturerecognition.gestures.classifier.Distribution;

import java.io.IOException;
import java.util.List;

import matching.GestureMatcher;

/**
 * GestureRecognitionService's binder. Learning (a label set by startRecording) takes the next recorded
 * motion before classification; classification (service.running, against service.modelName) reports
 * each motion's distances to the stored labels.
 */
public class GestureServiceBinder extends IGestureRecognitionService.Stub {

	private final GestureRecognitionService service;
	private final RemoteCallbackList<IGestureRecognitionListener> callbacks = new RemoteCallbackList<IGestureRecognitionListener>();

	private String learnTrainingSet;
	private String learnLabel;
	private boolean continuous;

	public GestureServiceBinder (GestureRecognitionService service) {
		this.service = service;
	}

	/** The next motion recorded is stored in trainingSet under label. */
	@Override
	public synchronized void startRecording (String trainingSet, String label) {
		this.learnTrainingSet = trainingSet;
		this.learnLabel = label;
	}

	@Override
	public synchronized void stopRecording () {
		this.learnTrainingSet = null;
		this.learnLabel = null;
	}

	@Override
	public synchronized void startClassification (String trainingSet, boolean continuous) {
		this.service.modelName = trainingSet;
		this.continuous = continuous;
		this.service.running = true;
	}

	@Override
	public synchronized void stopClassification () {
		this.service.running = false;
	}

	@Override
	public void setCallback (IGestureRecognitionListener listener) {
		this.callbacks.register(listener);
	}

	@Override
	public void removeCallback (IGestureRecognitionListener listener) {
		this.callbacks.unregister(listener);
	}

	@Override
	public void deleteGesture (String trainingSet, String label) throws RemoteException {
		try {
			this.service.matcher.deleteGesture(trainingSet, label);
		} catch (IOException ex) {
			Log.e("GestureRecognition", "Error deleting gesture " + label, ex);
			throw new RemoteException("Error deleting gesture " + label);
		}
	}

	/** A motion the service's recorder cut: learned, classified, or dropped when neither is on. */
	public final void onGestureRecorded (List<float[]> values) {
		String trainingSet;
		String label;
		String model = null;

		synchronized (this) {
			trainingSet = this.learnTrainingSet;
			label = this.learnLabel;
			// one motion per startRecording
			this.learnTrainingSet = null;
			this.learnLabel = null;

			if (label == null && this.service.running) {
				model = this.service.modelName;
				// a single classification ends with the first motion
				this.service.running = this.continuous;
			}
		}

		try {
			if (label != null) {
				Gesture gesture = new Gesture(values, label);
				GestureMatcher.normalize(gesture);
				this.service.matcher.addGesture(trainingSet, gesture);
				notifyListeners(null, label);
			} else if (model != null) {
				Gesture gesture = new Gesture(values, null);
				GestureMatcher.normalize(gesture);
				Distribution distribution = this.service.matcher.classify(model, gesture);

				// nothing learned yet: nothing to report
				if (distribution.label != null) {
					notifyListeners(distribution, null);
				}
			}
		} catch (IOException ex) {
			Log.e("GestureRecognition", "Error using training set " + (label != null ? trainingSet : model), ex);
		}
	}

	private void notifyListeners (Distribution distribution, String learnedLabel) {
		synchronized (this.callbacks) {
			int count = this.callbacks.beginBroadcast();

			try {
				for (int i = 0; i < count; i++) {
					try {
						if (distribution != null) {
							this.callbacks.getBroadcastItem(i).onGestureRecognized(distribution);
						} else {
							this.callbacks.getBroadcastItem(i).onGestureLearned(learnedLabel);
						}
					} catch (RemoteException ex) {
						// the client has gone; RemoteCallbackList drops it
					}
				}
			} finally {
				this.callbacks.finishBroadcast();
			}
		}
	}
}
