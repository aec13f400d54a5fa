/*
 * Immutable pairing of an integer code with a label string.
 */
package app.core;

public final class CodeLabel
{
    public final int code;
    public final String label;

    public CodeLabel(int code, String label)
    {
        this.code = code;
        this.label = label;
    }

}
