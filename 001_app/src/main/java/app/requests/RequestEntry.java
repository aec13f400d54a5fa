package app.requests;

/**
 * One named value of a request (a header line); name matches case-insensitively.
 */
public final class RequestEntry {
    public final String name;
    public final String value;

    public RequestEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The value as it is sent, without surrounding blanks.
     */
    public String format() {
        return value == null ? null : value.trim();
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
