/*
 * A parameterless action that a caller hands over to be run later.
 */
package app.core;

public interface Callback
{
    void run();
}
