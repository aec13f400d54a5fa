package com.lorlara.gesturerecognition.gestures;

import com.lorlara.gesturerecognition.gestures.classifier.Distribution;

/** What a client of IGestureRecognitionService hears back. */
oneway interface IGestureRecognitionListener {
    /** A motion recorded while classifying, with its distance to every stored label (smallest = best). */
    void onGestureRecognized(in Distribution distribution);
    /** A motion recorded while learning was stored under label. */
    void onGestureLearned(String label);
}
