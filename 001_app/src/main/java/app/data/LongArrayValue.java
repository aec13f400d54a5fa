/*
 * Holds long values stored as semicolon-terminated text such as "1;2;3;", which setFromString
 * parses back into the array.
 */
package app.data;

public final class LongArrayValue {
    public long[] values;

    public final void setFromString(String text) {
        // Null leaves values as they were; any part that is not a long, including empty text,
        // throws NumberFormatException.
        if (text != null) {
            String[] parts = text.split(";");
            if (parts != null) {
                this.values = new long[parts.length];
                int i = 0;
                while (i < parts.length) {
                    this.values[i] = Long.valueOf(parts[i]).longValue();
                    i++;
                }
            }
        }
    }

    @Override
    public final String toString() {
        long[] array = this.values;
        // A null or empty array gives null, not an empty string.
        if (array == null || array.length <= 0) {
            return null;
        }
        String result = "";
        for (long value : array) {
            result = result + value + ";";
        }
        return result;
    }
}
