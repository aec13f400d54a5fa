/*
 * Declares getValue returning an Object and isInitialized returning a boolean.
 */
package app.version2;

public interface Lazy {
    Object getValue();

    boolean isInitialized();
}
