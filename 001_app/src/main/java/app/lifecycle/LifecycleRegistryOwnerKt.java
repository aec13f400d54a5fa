package app.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistryOwner;

public abstract class LifecycleRegistryOwnerKt {

    /**
     * Delegates to getLifecycle_2 on the owner, which must be non-null.
     */
    public static Lifecycle getLifecycle(LifecycleRegistryOwner owner) {
        return owner.getLifecycle_2();
    }
}
