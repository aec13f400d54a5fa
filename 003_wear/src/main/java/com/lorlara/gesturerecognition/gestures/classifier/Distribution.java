/*
 * A parcelable result that carries a label, a smallest distance and a map of probabilities keyed
 * by string. writeToParcel writes the probabilities as a Bundle of doubles, then the label, then
 * the distance. The Parcel constructor reads them back in that same order, so both must change
 * together.
 */
package com.lorlara.gesturerecognition.gestures.classifier;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import creator.IndexedCreator;

import java.util.HashMap;
import java.util.Set;

public class Distribution implements Parcelable {
	public static final Parcelable.Creator<Distribution> CREATOR = new IndexedCreator (9);
	public double minDistance;
	public final HashMap probabilities;
	public String label;
	public Distribution() {
		this.minDistance = Double.MAX_VALUE;
		this.probabilities = new HashMap();
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel (Parcel parcel, int flags) {
		Bundle bundle = new Bundle();
		HashMap h = this.probabilities;

		// Each map value is cast to Double, so a value of any other type makes writing fail here.
		for (String key : (Set<String>) h.keySet()) {
			bundle.putDouble(key, (Double) h.get(key));
		}

		parcel.writeBundle(bundle);
		parcel.writeString(this.label);
		parcel.writeDouble(this.minDistance);
	}

	public Distribution(Parcel in) {
		this.minDistance = Double.MAX_VALUE;
		this.probabilities = new HashMap();
		Bundle bundle = in.readBundle();

		for (String key : bundle.keySet()) {
			this.probabilities.put(key, bundle.getDouble(key));
		}

		this.label = in.readString();
		this.minDistance = in.readDouble();
	}
}
