package timing;

/**
 * A timeout length in milliseconds.
 */
public final class TimeoutValue {
    public final long millis;

    public TimeoutValue(long millis) {
        this.millis = millis;
    }

    @Override
    public String toString() {
        return millis + "ms";
    }
}
