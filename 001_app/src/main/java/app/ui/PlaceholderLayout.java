/*
 * A plain LinearLayout with only the context constructor and no added behaviour.
 */
package app.ui;

import android.content.Context;
import android.widget.LinearLayout;

public final class PlaceholderLayout extends LinearLayout
{

    public PlaceholderLayout(Context ctx)
    {
        super(ctx);
    }
}
