/*
 * Base for an item with a label, a widget it creates and a string setter; notifyChanged passes
 * null to the listener's visit when a listener is set.
 */
package app.data;

import android.content.Context;

import app.ui.CellLocationHolder;

public abstract class ConfigurableItem {
    public DataConsumer listener;

    public abstract String getLabel();
    public abstract CellLocationHolder createWidget(Context context);
    public abstract void setValue(String s);

    public final void notifyChanged() {
        if(this.listener != null) {
            this.listener.visit(null);
        }
    }
}
