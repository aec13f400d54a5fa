package app.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the field's extras bundle keyed by the row's current name while the user renames an extra.
 */
public final class ExtraNameWatcher implements TextWatcher {

    public final ExtraRowView row;

    // name of the extra before the current edit
    public String previousText;

    public ExtraNameWatcher(ExtraRowView row) {
        this.row = row;
        previousText = null;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

        // remember the old name
        this.previousText = this.row.getExtraName();
    }

    // this isn't really used here
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        ExtraRowView row = this.row;
        IntentEditorHost parent = row.parentEditor;
        if (null != parent) {
            String previousName = this.previousText;
            String name = row.getExtraName();
            LaunchIntentEditorView editor = (LaunchIntentEditorView) parent;
            LaunchIntentField field = editor.rule;
            if (null != field) {
                Class type = row.getExtraType();
                String value = row.getExtraValue();

                // replace the extra stored under the old name
                Bundle extras = field.extras;
                if (null != extras) {
                    // Removing first means a rename leaves no stale key. A missing bundle is
                    // created empty.
                    extras.remove(previousName);
                } else {
                    field.extras = new Bundle();
                }
                // The row is valid only if putExtra accepts it. Extras are allowed only when this
                // row and every row are valid.
                boolean valid = row.valid = field.putExtra(type, name, value);
                row.updateBackground();
                editor.rule.setExtrasAllowed(editor.allExtrasValid() & valid);
            }
        }
    }
}
