/*
 * Context-available listener that forwards the delivered context to one of two activity hooks
 * chosen at construction. Selector 0 calls ComponentActivity.c with the stored activity, and any
 * other selector calls FragmentActivity.i.
 */
package adapters;

import android.content.Context;

import androidx.activity.ComponentActivity;
import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.fragment.app.FragmentActivity;

public final class ContextAvailableAdapter implements OnContextAvailableListener {
    // selects which callback onContextAvailable forwards to
    public final int switching_field;
    public final ComponentActivity activity;

    @Override // androidx.activity.contextaware.OnContextAvailableListener
    public final void onContextAvailable(Context context) {
        switch (this.switching_field) {
            case 0:
                ComponentActivity.c(this.activity, context);
                return;
            default:
                // Non-zero selectors require the stored activity to be a FragmentActivity;
                // otherwise this cast throws ClassCastException when the context arrives, not when
                // the adapter is built.
                FragmentActivity.i((FragmentActivity) this.activity, context);
                return;
        }
    }

    public ContextAvailableAdapter(ComponentActivity componentActivity, int selector) {
        this.switching_field = selector;
        this.activity = componentActivity;
    }
}
