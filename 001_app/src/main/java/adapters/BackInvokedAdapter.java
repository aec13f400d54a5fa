/*
 * Back-invoked callback that does one of two things chosen at construction. Selector 0 passes the
 * target, cast to Annotatable, to OnBackPressedDispatcher.Api33Impl.a. Every other selector runs
 * the target as a Runnable.
 */
package adapters;

import android.window.OnBackInvokedCallback;

import androidx.activity.OnBackPressedDispatcher;

import functions.Annotatable;

public final class BackInvokedAdapter implements OnBackInvokedCallback {
    // selects how onBackInvoked treats target
    public final int switching_field;
    public final Object target;

    public final void onBackInvoked() {
        switch (this.switching_field) {
            case 0:
                OnBackPressedDispatcher.Api33Impl.a((Annotatable) this.target);
                return;
            default:
                ((Runnable) this.target).run();
                return;
        }
    }

    public BackInvokedAdapter(Object obj, int selector) {
        this.switching_field = selector;
        this.target = obj;
    }
}
