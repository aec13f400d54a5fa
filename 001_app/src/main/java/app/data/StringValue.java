/*
 * Wraps one string; toString returns it, including null.
 */
package app.data;

public final class StringValue {
    public String text;

    public final String toString() {
        return this.text;
    }
}
