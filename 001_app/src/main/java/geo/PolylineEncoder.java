package geo;

/**
 * Google Maps encoded-polyline writer.
 */
public final class PolylineEncoder {

    /**
     * Appends one signed value (degrees × 1e5, as a delta from the previous point) in the
     * encoded-polyline form: zig-zag sign, then 5-bit chunks from the low end, each offset by 63
     * and all but the last flagged with 0x20.
     */
    public static void encodeValue(long value, StringBuffer out) {
        long v = value << 1;
        if (value < 0) {
            v = ~v;
        }
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
