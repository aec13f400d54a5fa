package com.lorlara.gesturerecognition.gestures.classifier;

/** The recogniser's answer for one recorded motion (label -> distance), declared for the aidl tool. */
parcelable Distribution;
