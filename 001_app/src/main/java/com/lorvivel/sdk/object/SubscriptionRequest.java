/*
 * A Parcelable holder of four strings, built either from a Parcel or from a GmailAction.
 * writeToParcel and the Parcel constructor both use the order id, name, value, type, which differs
 * from the order the fields are declared in; the two must change together, or fields come back
 * swapped.
 */
package com.lorvivel.sdk.object;

import app.parcel.SubscriptionRequestCreator;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.GmailAction;

public class SubscriptionRequest implements Parcelable {
    public static final Parcelable.Creator<SubscriptionRequest> CREATOR = new SubscriptionRequestCreator(15);
    public final String id;
    public final String name;
    public final String type;
    public final String value;

    public SubscriptionRequest(Parcel incoming) {
        this.id = incoming.readString();
        this.name = incoming.readString();
        this.value = incoming.readString();
        this.type = incoming.readString();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel outgoing, int flags) {
        outgoing.writeString(this.id);
        outgoing.writeString(this.name);
        outgoing.writeString(this.value);
        outgoing.writeString(this.type);
    }

    /**
     * Takes name from recipient, type from subject, value from subjectDescription and id from
     * body.
     */
    public SubscriptionRequest(GmailAction req) {
        this.name = req.recipient;
        this.type = req.subject;
        this.value = req.subjectDescription;
        this.id = req.body;
    }
}
