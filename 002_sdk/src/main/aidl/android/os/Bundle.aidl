package android.os;

/** The framework parcelable, declared for the aidl tool (the SDK's framework.aidl is not on this machine). */
parcelable Bundle;
