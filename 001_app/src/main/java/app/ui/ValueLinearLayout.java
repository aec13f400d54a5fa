package app.ui;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A layout that contains a value.
 */
public final class ValueLinearLayout extends LinearLayout {

	/**
	 * The value.
	 */
	public int value;

	/**
	 * C'stor.
	 */
	public ValueLinearLayout(final Context context) {
		// The value starts at 0. This class never reads or changes it.
		super(context);
	}

}
