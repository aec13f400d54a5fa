package app.trigger;

/**
 * A live Lorvivel event subscription: the id the Lorvivel service gave it and the number of
 * listening triggers that use it.
 */
public final class LorvivelSubscription {
    public final String id;
    public Integer refCount;

    public LorvivelSubscription(String id, Integer refCount) {
        this.id = id;
        this.refCount = refCount;
    }

    @Override
    public final String toString() {
        return "{id=" + id + ", refCount=" + refCount + "}";
    }
}
