/*
 * Lifecycle observer that forwards each owner and event to one of three static handlers chosen at
 * construction. Selector 0 calls ComponentActivity.f, selector 1 calls ComponentActivity.g, and
 * any other value, negatives included, calls SavedStateRegistry.a.
 */
package adapters;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.SavedStateRegistry;

public final class LifecycleObserverAdapter implements LifecycleEventObserver {
    // selects which callback onStateChanged forwards to
    public final int switching_field;
    /**
     * Typed only as Object and cast on every event to the type the selector needs, so a mismatched
     * target and selector fail with ClassCastException then, not in the constructor.
     */
    public final Object target;

    @Override // androidx.lifecycle.LifecycleEventObserver
    public final void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        switch (this.switching_field) {
            case 0:
                ComponentActivity.f((ComponentActivity) this.target, lifecycleOwner, event);
                return;
            case 1:
                ComponentActivity.g((ComponentActivity) this.target, lifecycleOwner, event);
                return;
            default:
                SavedStateRegistry.a((SavedStateRegistry) this.target, lifecycleOwner, event);
                return;
        }
    }

    public LifecycleObserverAdapter(Object obj, int selector) {
        this.switching_field = selector;
        this.target = obj;
    }
}
