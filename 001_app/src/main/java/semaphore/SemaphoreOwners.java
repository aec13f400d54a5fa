/*
 * Holds the NO_OWNER symbol for a semaphore without an owner.
 */
package semaphore;

import kotlinx.coroutines.internal.Symbol;

public abstract class SemaphoreOwners {
    public static final Symbol noOwner = new Symbol("NO_OWNER");
}
