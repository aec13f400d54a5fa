/*
 * Makes the two pre-change callbacks final no-ops, leaving subclasses only afterTextChanged to
 * implement.
 */
package app.data;

import android.text.TextWatcher;

public abstract class SimpleTextWatcher implements TextWatcher {
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
