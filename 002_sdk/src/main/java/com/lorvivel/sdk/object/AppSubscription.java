/*
 * Holds an event name and identifier read from a JSON object, plus an app id the caller supplies,
 * and carries all three across Android process boundaries as a Parcelable. The JSON constructor is
 * the main way to fill it, and the setters can change any field afterwards. writeToParcel and
 * readFromParcel must keep the same field order: identifier, eventName, then appId.
 */
package com.lorvivel.sdk.object;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Represents a Lorvivel backend subscription to Lorvivel events
 *
 */
public class AppSubscription implements Parcelable {

    private String identifier;
    private String eventName;
    private String appId;

    /**
     * Create a Lorvivel object instance from a JSONObject
     */
    public AppSubscription(String appId, JSONObject jsonObject) {

        // The app id is not read from the JSON, so it stays exactly what the caller passed, null
        // included.
        this.appId = appId;

        // optString returns an empty string instead of throwing when a key is absent, so a missing
        // eventName or identifier gives "" rather than null.
        this.eventName = jsonObject.optString("eventName");
        this.identifier = jsonObject.optString("identifier");
    }

    public AppSubscription() {
        // empty
    }

    public String getIdentifier() {
        return identifier;
    }


    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }


    public String getEventName() {
        return eventName;
    }


    public void setEventName(String eventName) {
        this.eventName = eventName;
    }


    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Reads strings in the order writeToParcel wrote them; changing one order without the other
     * would silently swap identifier, eventName and appId.
     */
    private void readFromParcel(Parcel in) {
        this.identifier = in.readString();
        this.eventName = in.readString();
        this.appId = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public AppSubscription(Parcel parcel) {
        this.readFromParcel(parcel);
    }

    public static final Creator<AppSubscription> CREATOR = new Creator<AppSubscription>() {
        @Override
        public AppSubscription createFromParcel(Parcel in) {
            return new AppSubscription(in);
        }

        @Override
        public AppSubscription[] newArray(int size) {
            return new AppSubscription[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.identifier);
        dest.writeString(this.eventName);
        dest.writeString(this.appId);
    }
}
