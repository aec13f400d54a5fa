/*
 * Plain holder of four public int counters that start at zero.
 */
package app.listeners;

public final class CounterHolder {
    public int first = 0, second = 0, third = 0, fourth = 0;
}
