/*
 * A labelled sequence of float samples, one array per sample with one entry per axis, whose
 * accessors read or overwrite single axis values in place.
 */
package com.lorlara.gesturerecognition.gestures;

import java.io.Serializable;
import java.util.List;

public class Gesture implements Serializable {

	private static final long serialVersionUID = 7148492971634218981L;

	private String label;
	private List<float[]> values;

	/**
	 * The list reference is kept as given, so setValueAt changes the same arrays the caller passed
	 * in.
	 */
	public Gesture (List<float[]> values, String label) {
		this.values = values;
		this.label = label;
	}

	public final String getLabel () {
		return this.label;
	}

	public final float getValueAt (int index, int axis) {
		return this.values.get(index)[axis];
	}

	public final List<float[]> getValues () {
		return this.values;
	}

	public final int getValueCount () {
		return this.values.size();
	}

	public final void setValueAt (int index, float value, int axis) {
		this.values.get(index)[axis] = value;
	}

}
