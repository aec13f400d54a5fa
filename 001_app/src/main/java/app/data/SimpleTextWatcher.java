package app.data;

import android.text.TextWatcher;

/**
 * The two before and during callbacks are final no-ops, so subclasses implement only
 * afterTextChanged.
 */
public abstract class SimpleTextWatcher implements TextWatcher {
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
