/*
 * A LinearLayout that carries a controller, a view model and a weakly held listener for whoever
 * builds it, and drops the controller reference when finalized.
 */
package app.ui;

import android.content.Context;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

import app.data.SensorStateBase;
import app.dispatch.GenericHandler;

public final class CachedFieldView extends LinearLayout {
    
    public GenericHandler controller;
    public SensorStateBase viewModel;
    public WeakReference listenerRef;

    public CachedFieldView(Context context) {
        super(context);
    }

    @Override
    public final void finalize() throws Throwable {
        this.controller = null;
        super.finalize();

    }
}
