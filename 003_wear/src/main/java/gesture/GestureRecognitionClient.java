package gesture;

import android.os.RemoteException;

import com.lorlara.gesturerecognition.gestures.IGestureRecognitionListener;
import com.lorlara.gesturerecognition.gestures.IGestureRecognitionService;

/**
 * The watch app's handle on a bound GestureRecognitionService (its AIDL interface, kept in service
 * for the calls that take it as such).
 */
public class GestureRecognitionClient {
	public final IGestureRecognitionService service;

	public GestureRecognitionClient (IGestureRecognitionService service) {
		this.service = service;
	}

	public final void setCallback (IGestureRecognitionListener callback) throws RemoteException {
		this.service.setCallback(callback);
	}

	public final void removeCallback (IGestureRecognitionListener callback) throws RemoteException {
		this.service.removeCallback(callback);
	}

	/** Every motion is matched against trainingSet; only the first one unless continuous. */
	public final void startClassification (String trainingSet, boolean continuous) throws RemoteException {
		this.service.startClassification(trainingSet, continuous);
	}

	public final void stopClassification () throws RemoteException {
		this.service.stopClassification();
	}

	/** The next motion is stored in trainingSet under recordedGestureName (one sample per call). */
	public final void startRecording (String trainingSet, String recordedGestureName) throws RemoteException {
		this.service.startRecording(trainingSet, recordedGestureName);
	}

	public final void stopRecording () throws RemoteException {
		this.service.stopRecording();
	}

	public final void deleteGesture (String trainingSet, String recordedGestureName) throws RemoteException {
		this.service.deleteGesture(trainingSet, recordedGestureName);
	}
}
