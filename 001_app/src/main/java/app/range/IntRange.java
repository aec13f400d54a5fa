/*
 * An integer range whose bounds come from IntProgression; it is empty whenever start exceeds end.
 */
package app.range;

public final class IntRange extends IntProgression implements Bounds {
    /**
     * 1..0 is empty, so it equals every other empty range.
     */
    public static final IntRange EMPTY = new IntRange(1, 0, 1);

    public IntRange(int i, int i2, int i3) {
        super(i, i2, i3);
    }

    @Override
    public final boolean equals(Object obj) {
        // Step is not compared, and all empty ranges are equal whatever their bounds.
        if (obj instanceof IntRange) {
            if (isEmpty() && ((IntRange) obj).isEmpty()) {
                return true;
            }
            IntRange intRange = (IntRange) obj;
            if (this.start == intRange.start && this.end == intRange.end) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Every empty range hashes to -1 to agree with equals; 2..5 hashes to 2*31+5 = 67.
        if (isEmpty()) {
            return -1;
        }
        return this.start * 31 + this.end;
    }

    @Override
    public final boolean isEmpty() {
        return this.start > this.end;
    }

    @Override
    public final String toString() {
        return this.start + ".." + this.end;
    }

    @Override
    public final Comparable getEndInclusive() {
        return Integer.valueOf(this.end);
    }

    @Override
    public final Comparable getStart() {
        return Integer.valueOf(this.start);
    }
}
