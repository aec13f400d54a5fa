package app.data;

public final class LongArrayValue {
    public long[] values;

    public final void setFromString(String str) {
        if (str != null) {
            String[] split = str.split(";");
            if (split != null) {
                // The array is replaced before parsing, so a bad part leaves the remaining slots
                // zero. An empty string gives one empty part, which fails to parse.
                this.values = new long[split.length];
                int i = 0;
                while (i < split.length) {
                    this.values[i] = Long.valueOf(split[i]).longValue();
                    i++;
                }
            }
        }
    }

    @Override
    public final String toString() {
        long[] jArr = this.values;
        // Null or empty gives null; otherwise the result is "1;2;" with a trailing separator.
        if (jArr == null || jArr.length <= 0) {
            return null;
        }
        String str = "";
        for (long j : jArr) {
            str = str + j + ";";
        }
        return str;
    }
}
