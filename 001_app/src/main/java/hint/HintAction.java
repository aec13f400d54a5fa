/*
 * Describes one action row of a hint: an optional icon, a label and a click listener. The second
 * constructor builds the listener from a callback and an id through ActionClickListener.
 */
package hint;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class HintAction {
	public final Drawable icon;
	public final String label;
	public final View.OnClickListener listener;

	public HintAction(Drawable icon, String label, View.OnClickListener listener) {
		this.icon = icon;
		this.label = label;
		this.listener = listener;
	}

	public HintAction(Drawable icon, String label, int id,
			HintCallback callback) {
		this(icon, label, new ActionClickListener(callback, id));
	}
}
