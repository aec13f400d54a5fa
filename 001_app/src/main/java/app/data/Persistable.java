/*
 * Contract for objects that can write themselves out as one string.
 */
package app.data;

public interface Persistable {
    String serialize();
}
