package semaphore;

import coroutines.Symbol;

public abstract class SemaphoreOwners {
    public static final Symbol noOwner = new Symbol("NO_OWNER", 0);
}
