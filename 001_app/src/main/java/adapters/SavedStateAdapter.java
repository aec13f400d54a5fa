/*
 * Saved-state provider that returns the Bundle built by one of four owners chosen at construction.
 * Selector 0 uses ComponentActivity.h, 1 uses FragmentActivity.k, 2 uses FragmentManager.b, and
 * any other value uses SavedStateHandle.a, each given the stored target cast to its type.
 */
package adapters;

import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.SavedStateHandle;
import androidx.savedstate.SavedStateRegistry;

public final class SavedStateAdapter implements SavedStateRegistry.SavedStateProvider {
    // selects which owner's state saveState returns
    public final int switching_field;
    public final Object target;

    @Override // androidx.savedstate.SavedStateRegistry.SavedStateProvider
    public final Bundle saveState() {
        switch (this.switching_field) {
            case 0:
                return ComponentActivity.h((ComponentActivity) this.target);
            case 1:
                return FragmentActivity.k((FragmentActivity) this.target);
            case 2:
                return FragmentManager.b((FragmentManager) this.target);
            // Selectors 3 and above, and all negatives, land here, so the target must then be a
            // SavedStateHandle or the cast throws ClassCastException.
            default:
                return SavedStateHandle.a((SavedStateHandle) this.target);
        }
    }

    public SavedStateAdapter(Object obj, int selector) {
        this.switching_field = selector;
        this.target = obj;
    }
}
