/*
 * An ItemViewHolder that adds nothing to its base, for rows that need only the wrapped view.
 */
package app.ui;

import android.view.View;

public final class SimpleViewHolder extends ItemViewHolder
{
	public SimpleViewHolder(View view)
	{
		super(view);
	}
}
