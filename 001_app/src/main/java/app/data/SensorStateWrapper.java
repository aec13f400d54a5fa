/*
 * Wraps another SensorStateBase and an index, forwarding title, key, subtitle, description and
 * availability to the wrapped item; the inherited getName also forwards, since it calls getTitle.
 * The index is only stored.
 */
package app.data;

public final class SensorStateWrapper
        extends SensorStateBase {
    public final SensorStateBase inner;
    public final int index;

    public SensorStateWrapper(SensorStateBase sensorStateBase, int n) {
        this.inner = sensorStateBase;
        this.index = n;
    }

    @Override
    public final String getTitle() {
        return this.inner.getTitle();
    }

    @Override
    public final String getKey() {
        return this.inner.getKey();
    }

    @Override
    public final String getSubtitle() {
        return this.inner.getSubtitle();
    }

    @Override
    public final String getDescription() {
        return this.inner.getDescription();
    }

    @Override
    public final boolean isAvailable() {
        return this.inner.isAvailable();
    }
}
