package app.core;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * The share button stays enabled only while at least one box is checked. It reads both boxes, so
 * register it on both.
 */
public final class ButtonEnabler implements CompoundButton.OnCheckedChangeListener {
    public final CheckBox facebookBox;
    public final CheckBox twitterBox;
    public final Button button;

    public ButtonEnabler(CheckBox checkBox, CheckBox checkBox2, Button button) {
        this.facebookBox = checkBox;
        this.twitterBox = checkBox2;
        this.button = button;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        View button = this.button;
        if (!this.facebookBox.isChecked() && !this.twitterBox.isChecked()) {
            button.setEnabled(false);
            return;
        }
        button.setEnabled(true);
    }
}
