/*
 * Comparable version value whose only constructor fixes the packed code, so every instance is
 * equal and prints as 2.0.21.
 */
package app.version2;

/**
 * A version whose code packs the major, minor and patch numbers.
 */
public final class Version implements Comparable<Version> {

    public static final Version DEFAULT = new Version();

    /**
     * The encoded version code.
     */
    public final int code;

    public Version() {
        // Major sits from bit 16 up, minor in bits 8 to 15, patch below: (2 << 16) + 21 = 131093.
        this.code = (
                (2 << 16) // major
                + (0 << 8) // minor
                + 21
        );
    }

    @Override
    public int compareTo(Version o) {
        // Returns 0 for any two instances, since all codes match.
        return this.code - o.code;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        Version that = other instanceof Version ? (Version) other : null;
        return that != null && this.code == that.code;
    }

    @Override
    public int hashCode() {
        return code;
    }

    @Override
    public String toString() {
        return "2.0.21";
    }

}
