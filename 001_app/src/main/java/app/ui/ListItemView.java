/*
 * Relative layout that only holds title, subtitle, image and icon views, which callers assign
 * after inflating content.
 */
package app.ui;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class ListItemView extends RelativeLayout {
    public TextView title;
    public TextView subtitle;
    public ImageView image;
    public ImageView icon;

    public ListItemView(Context context) {
        super(context);
    }
}
