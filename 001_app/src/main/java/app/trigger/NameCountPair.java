/*
 * Mutable name and count; toString gives, for example, "wifi;3".
 */
package app.trigger;

public final class NameCountPair {

    public String name;
    public int count;

    @Override
    public final String toString() {
        return name + ';' + count;
    }
}
