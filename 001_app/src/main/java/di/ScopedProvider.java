package di;

import javax.inject.Provider;

/**
 * A {@link Provider} implementation that only calls its delegate once.
 */
public final class ScopedProvider<T> implements Provider {
    /**
     * Marker value for an instance that has not been obtained from the delegate yet.
     */
    public static final Object UNINITIALIZED = new Object();
    public volatile Provider delegate;
    public volatile Object instance = UNINITIALIZED;

    @Override
    @SuppressWarnings("unchecked")
    public final Object get() {
        // The volatile field is read once into a local, so after initialization calls return
        // without taking the lock.
        Object result = this.instance;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                // Re-read under the lock so only one thread calls the delegate; another thread may
                // have stored the instance while this one waited.
                result = this.instance;
                if (result == UNINITIALIZED) {
                    result = delegate.get();

                    // The delegate may have called get() on this provider and stored a value
                    // already; the same result is accepted, a different one throws.
                    Object currentInstance = instance;
                    // Guard against the delegate reentering this method using the same instance
                    // without regard to thread.
                    if (currentInstance != UNINITIALIZED && currentInstance != result) {
                        throw new IllegalStateException(
                                "Scoped provider was invoked recursively returning "
                                        + "different results: "
                                        + currentInstance
                                        + " & "
                                        + result
                                        + ". This is likely due to a "
                                        + "circular dependency.");
                    }

                    // The instance is stored before delegate is cleared, so later calls return it
                    // without touching the null delegate.
                    instance = result;

                    // Null out the reference to the provider. We are never going to need it again, so we can
                    // make it eligible for GC.
                    delegate = null;
                }
            }
        }
        return result;
    }
}
