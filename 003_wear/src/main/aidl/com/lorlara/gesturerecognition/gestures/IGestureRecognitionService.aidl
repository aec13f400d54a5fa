package com.lorlara.gesturerecognition.gestures;

import com.lorlara.gesturerecognition.gestures.IGestureRecognitionListener;

/** GestureRecognitionService's binder: learn motions under labels, classify new ones, manage training sets. */
interface IGestureRecognitionService {
    /** The next motion recorded is stored in trainingSet under label (then onGestureLearned); one per call. */
    void startRecording(String trainingSet, String label);
    /** Drops a startRecording whose motion has not come yet. */
    void stopRecording();
    /** Every motion recorded is matched against trainingSet (onGestureRecognized); once only unless continuous. */
    void startClassification(String trainingSet, boolean continuous);
    void stopClassification();
    void setCallback(IGestureRecognitionListener listener);
    void removeCallback(IGestureRecognitionListener listener);
    /** Removes every sample stored under label from trainingSet. */
    void deleteGesture(String trainingSet, String label);
}
