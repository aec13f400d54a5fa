package compat;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedDispatcher;
import androidx.core.view.MenuHostHelper;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleController;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import worker.WorkerState;

/**
 * Single lifecycle observer that forwards each event, together with its two stored objects, to one
 * of three static handlers chosen by kind. The stored objects must match the kind: 0 takes a
 * MenuHostHelper and a MenuProvider, 1 takes an OnBackPressedDispatcher and a ComponentActivity,
 * and any other value takes a LifecycleController and a WorkerState. A mismatch throws
 * ClassCastException on the first event.
 */
public final class LifecycleAdapter implements LifecycleEventObserver {

    public final int kind;
    public final Object first;
    public final Object second;

    public LifecycleAdapter(int id, Object one, Object two) {
        kind = id;
        first = one;
        second = two;
    }

    @Override
    public final void onStateChanged(LifecycleOwner lco, Lifecycle.Event e) {
        switch (kind) {
            case 0: {
                MenuHostHelper.b((MenuHostHelper) first, (MenuProvider) second, lco, e);
                break;
            }
            case 1: {
                ComponentActivity.b((OnBackPressedDispatcher) first, (ComponentActivity) second, lco, e);
                break;
            }
            default: {
                LifecycleController.a((LifecycleController) first, (WorkerState) second, lco, e);
                break;
            }
        }
    }
}
