/*
 * Builds an immutable request holding an access token, event name, action and identifier, and
 * passes it between Android components as a Parcelable. The nested Builder collects values through
 * chained setters, and build() copies them into final fields. A second constructor rebuilds the
 * request from a Parcel. The Parcel order is eventName, accessToken, action, identifier, which
 * differs from the declaration order, so writeToParcel and that constructor must change together.
 */
package com.lorvivel.sdk.object;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents a request for a Lorvivel backend subscription to Lorvivel events
 *
 */
public class SubscriptionRequest implements Parcelable {

    private final String mAccessToken;
    private final String mEventName;
    private final String mAction;
    private final String mIdentifier;

    /**
     * Copies the builder's current values without validating them; any setter never called leaves
     * its field null.
     */
    private SubscriptionRequest(Builder builder) {

        this.mAccessToken = builder.mAccessToken;
        this.mIdentifier = builder.mIdentifier;
        this.mAction = builder.mAction;
        this.mEventName = builder.mEventName;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getAction() {
        return mAction;
    }

    public String getEventName() {
        return mEventName;
    }

    public static class Builder {
        private String mAccessToken;
        private String mEventName;
        private String mAction;
        private String mIdentifier;

        /**
         * The Context argument is neither stored nor used, so any value, null included, gives the
         * same builder.
         */
        public Builder(Context context) {
            // empty
        }

        public Builder setAccessToken(String accessToken) {
            this.mAccessToken = accessToken;
            return this;
        }

        public Builder setIdentifier(String identifier) {
            this.mIdentifier = identifier;
            return this;
        }

        public Builder setEventName(String eventName) {
            this.mEventName = eventName;
            return this;

        }

        public Builder setAction(String action) {
            this.mAction = action;
            return this;
        }

        /**
         * Each call makes a new request from the builder's values at that moment, so setters
         * called later on the same builder do not change requests already built.
         */
        public SubscriptionRequest build() {
            return new SubscriptionRequest(this);
        }
    }

    /**
     * Reads strings in exactly the order writeToParcel writes them (eventName, accessToken,
     * action, identifier); a mismatch would quietly put, for example, the token into mEventName.
     */
    public SubscriptionRequest(Parcel source) {

        this.mEventName = source.readString();
        this.mAccessToken = source.readString();
        this.mAction = source.readString();
        this.mIdentifier = source.readString();
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SubscriptionRequest> CREATOR = new Creator<SubscriptionRequest>() {
        @Override
        public SubscriptionRequest createFromParcel(Parcel in) {
            return new SubscriptionRequest(in);
        }

        @Override
        public SubscriptionRequest[] newArray(int size) {
            return new SubscriptionRequest[size];
        }
    };

    /**
     * The write order here must match the Parcel constructor above, and it does not follow the
     * field declaration order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mEventName);
        dest.writeString(this.mAccessToken);
        dest.writeString(this.mAction);
        dest.writeString(this.mIdentifier);
    }
}
