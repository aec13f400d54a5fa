/*
 * Walks a progression from first to last by step, returning each value once and stopping after the
 * value equal to last.
 */
package app.range;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntRangeIterator extends IntIterator {
    public final int end;
    public boolean more;
    public int next;
    public final int step;

    public IntRangeIterator(int first, int last, int step) {
        this.step = step;
        this.end = last;
        boolean hasElements = false;
        // A zero step is treated like a negative one, so the iterator has elements only when first
        // >= last.
        if (step > 0 ? first <= last : first >= last) {
            hasElements = true;
        }
        this.more = hasElements;
        // An empty progression starts out exhausted at its last element
        this.next = !hasElements ? last : first;
    }

    @Override
    public final boolean hasNext() {
        return this.more;
    }

    @Override
    public final int nextInt() {
        // The loop ends only when next lands exactly on end: 1 to 5 by 2 yields 1, 3, 5, so last
        // must be first plus a whole number of steps. Any call after the end throws.
        int i = this.next;
        if (i == this.end) {
            if (this.more) {
                this.more = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.next = this.step + i;
        }
        return i;
    }
}
