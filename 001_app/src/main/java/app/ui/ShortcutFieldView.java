/*
 * Shows a chosen shortcut's label and icon and hands back the field it was given. setLocation must
 * receive a ShortcutField because it casts, and getLocation returns null until setLocation has
 * run.
 */
package app.ui;

import DorneRio.mainPackage.R;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.data.ConfigurableItem;

public final class ShortcutFieldView extends RelativeLayout implements CellLocationHolder {
    public ShortcutField field;

    public ShortcutFieldView(Context context) {
        super(context);
    }

    @Override
    public ConfigurableItem getLocation() {
        return this.field;
    }

    @Override
    public void setLocation(ConfigurableItem field) {
        this.field = (ShortcutField) field;

        TextView shortcutInfo = ((TextView) findViewById(R.id.txtShortcutInfo));

        // A null label leaves whatever text the view already shows.
        if (this.field.label != null) shortcutInfo.setText(this.field.label);
        if (this.field.icon != null) {
            Drawable icon = new BitmapDrawable(this.getResources(), this.field.icon);
            shortcutInfo.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        } else {
            // Without an icon, any earlier drawable is removed.
            shortcutInfo.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

}
