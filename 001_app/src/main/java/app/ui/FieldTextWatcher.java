/*
 * Forwards text edits in a SensorEditor field to the editor: after each change it calls
 * notifyListener, whatever the mode.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

public final class FieldTextWatcher implements TextWatcher
{
    public final int mode;
    public final SensorEditor owner;
    
    // variant control argument pattern
    public FieldTextWatcher(SensorEditor owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }
    
    @Override
    public final void afterTextChanged(Editable editable) {
        // Mode 1 and every other mode take the same path, so the mode value does not change
        // behaviour here.
        switch (this.mode) {
        

            default:
                // The Editable is not passed on.
                this.owner.notifyListener();
                return;
            
            case 1:
                this.owner.notifyListener();
        }
    }
    
    /**
     * The before and during hooks are empty, so only the settled text after an edit triggers a
     * notification.
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start,
            int count, int after) {}
    
    @Override
    public final void onTextChanged(CharSequence s, int start,
            int before, int count) {}
    
    
    private final void ignoreFirstChange(CharSequence s, int start, int before, int count) {
    }

    private final void ignoreSecondChange(CharSequence s,int start,int before, int count) {
    }

    private final void ignoreThirdChange(CharSequence s, int start, int before, int count) {
    }

    private final void ignoreFourthChange(CharSequence s, int start, int before, int count) {
    }
}
