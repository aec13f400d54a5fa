package v5;

import android.widget.RadioGroup;

import app.ui.EditDataFieldsView;

/**
 * Observer of a single-select list-of-values field: the editor that shows it and the radio group
 * that holds its values.
 */
public final class PendingPostQueue {
    public final EditDataFieldsView owner;
    public final RadioGroup group;

    public PendingPostQueue(EditDataFieldsView owner, RadioGroup group) {
        this.owner = owner;
        this.group = group;
    }
}
