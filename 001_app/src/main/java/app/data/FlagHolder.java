/*
 * Wraps one mutable boolean flag that is set at construction.
 */
package app.data;

public final class FlagHolder {
    public FlagHolder(boolean flag) {
        this.enabled = flag;
    }

    public boolean enabled;
}
