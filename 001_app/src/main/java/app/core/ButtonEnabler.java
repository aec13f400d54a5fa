/*
 * Keeps a button enabled only while at least one of two check boxes is checked.
 */
package app.core;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public final class ButtonEnabler implements CompoundButton.OnCheckedChangeListener {
    public final CheckBox facebookBox;
    public final CheckBox twitterBox;
    public final Button button;

    public ButtonEnabler(CheckBox facebookBox, CheckBox twitterBox, Button button) {
        this.facebookBox = facebookBox;
        this.twitterBox = twitterBox;
        this.button = button;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        View button = this.button;
        // Reads the current state of both boxes instead of the changed value, so the result is the
        // same whichever box fired; both unchecked disables the button.
        if (!this.facebookBox.isChecked() && !this.twitterBox.isChecked()) {
            button.setEnabled(false);
            return;
        }
        button.setEnabled(true);
    }
}
