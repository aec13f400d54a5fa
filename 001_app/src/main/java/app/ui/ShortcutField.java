/*
 * Stores an app shortcut as a label, a launch intent and an optional icon, and converts it to and
 * from one string. The stored text is the label, the intent as an intent-scheme URI and, when
 * present, the icon as Base64 PNG, joined by "@@@@@". getLabel writes that layout and setValue
 * splits it back. createWidget builds the editor view whose button starts the shortcut picker.
 */
package app.ui;

import DorneRio.mainPackage.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.ImageButton;

import java.io.ByteArrayOutputStream;

import app.automation.ui.ActionClickListener;
import app.core.TextBuilders;
import app.data.ConfigurableItem;
import app.tasks.ActionUtils;

public final class ShortcutField extends ConfigurableItem {
    public Intent intent;
    public String label;
    public Bitmap icon;

    @Override
    public CellLocationHolder createWidget(Context context) {
        ShortcutFieldView widget = new ShortcutFieldView(context);
        View.inflate(context, R.layout.view_select_shortcut, widget);
        ((ImageButton) widget.findViewById(R.id.btnCreateShortcut)).setOnClickListener(new ActionClickListener(widget, 12));
        return widget;
    }

    @Override
    public String getLabel() {
        // Both label and intent are needed; otherwise null is returned.
        if ((this.intent != null) && (this.label != null)) {
            String intentString = this.intent.toUri(Intent.URI_INTENT_SCHEME);

            if (this.icon != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect.
                this.icon.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] imageAsBytes = stream.toByteArray();

                // Base64.DEFAULT wraps long output with line breaks, and decoding with the same
                // flag accepts them.
                String imageSerializedToBase64 = Base64.encodeToString(imageAsBytes, Base64.DEFAULT);
                StringBuilder builder = new StringBuilder();
                // The result must keep the order setValue expects: name, then intent URI, then the
                // Base64 icon, each separated by the marker.
                ActionUtils.appendFour(builder, label, "@@@@@", intentString, "@@@@@");
                String fieldValue = builder.append(imageSerializedToBase64).toString();
                return fieldValue;
            }

            // Without an icon only two parts are written, so setValue leaves icon null.
            String fieldValue = TextBuilders.appendThree(new StringBuilder(), label, "@@@@@", intentString);
            return fieldValue;
        }

        return null;
    }

    @Override
    public void setValue(String value) {
        try {
            // Fields are cleared first, so null, or text with fewer than two parts, leaves the
            // shortcut empty.
            icon = null;
            intent = null;
            label = null;
            if (value != null) {
                String[] parts = value.split("@@@@@");

                if (parts.length >= 2) {
                    String name = parts[0];
                    String intentUri = parts[1];
                    Intent shortcutIntent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
                    Bitmap image = null;
                    // The icon is read only when there are exactly three parts; with more parts it
                    // is ignored.
                    if (parts.length == 3) {
                        String imageString = parts[2];
                        byte[] decodedBytes = Base64.decode(imageString, Base64.DEFAULT);
                        image = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                    }
                    // All three fields are assigned together, only after the intent and icon have
                    // been parsed.
                    this.label = name;
                    this.intent = shortcutIntent;
                    this.icon = image;
                }
            }
        } catch (Exception e) {
            ActionUtils.logError("Error parsing shortcut field info (", value, ")", e);
            // Any parse error, such as a malformed intent URI, leaves all three fields null.
            this.icon = null;
            this.intent = null;
            this.label = null;
        }
    }

}
