package app.ui;

import android.content.Context;
import android.widget.LinearLayout;

import app.data.DataConsumer;

/**
 * A layout that allows setting callback with value.
 */
public final class CallbackLinearLayout extends LinearLayout {

	/**
	 * The listener.
	 */
	public DataConsumer listener;

	/**
	 * Flag that indicates if the layout was selected.
	 */
	public boolean selected;

	/**
	 * C'stor.
	 */
	public CallbackLinearLayout(final Context context) {
		// Both fields start as null and false. Nothing in this class sets or reads them.
		super(context);
	}

}
