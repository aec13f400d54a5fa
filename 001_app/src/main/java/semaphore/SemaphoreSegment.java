/*
 * Segment in a linked segment list that keeps one semaphore acquirer reference per slot, with
 * SemaphoreConfig.segmentSize slots, so getSlotCount always equals the array length. Clearing a
 * slot stores the cancelled marker and then calls the base class remove.
 */
package semaphore;

import java.util.concurrent.atomic.AtomicReferenceArray;

import coroutines.Segment;
import coroutines.Symbol;

import waiters.Waiter;

public final class SemaphoreSegment extends Segment {
    public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
        super(id, prev, pointers);
    }

    public final AtomicReferenceArray<Object> acquirers = new AtomicReferenceArray<>(SemaphoreConfig.segmentSize);

    @Override public final int getSlotCount() {
        return SemaphoreConfig.segmentSize;
    }

    @Override public final void clearSlot(int index, Waiter sender) {
        Symbol cancelled = SemaphoreConfig.cancelled;
        acquirers.set(index, cancelled);
        remove();
    }

    @Override public final String toString() {
        return "SemaphoreSegment[id=" + id + ", hashCode=" + hashCode() + ']';
    }
}
