/*
 * Shared tuning values and marker symbols for semaphore segments: spin-cycle and segment-size
 * values read through SystemProps under kotlinx.coroutines property names, and four Symbol markers
 * for permit, taken, broken and cancelled slots.
 */
package semaphore;

import coroutines.Symbol;
import coroutines.SystemProps;

public abstract class SemaphoreConfig {
    public static final int maxSpinCycles
        = SystemProps.getIntProperty("kotlinx.coroutines.semaphore.maxSpinCycles", 100, 0, 0, 12);

    public static final Symbol permit    = new Symbol("PERMIT", 0);
    public static final Symbol taken    = new Symbol("TAKEN", 0);
    public static final Symbol broken    = new Symbol("BROKEN", 0);
    public static final Symbol cancelled = new Symbol("CANCELLED", 0);
    public static final int segmentSize = SystemProps.getIntProperty("kotlinx.coroutines.semaphore.segmentSize", 16, 0, 0, 12);
}
