/*
 * Holds three mutable strings in public fields, each null until assigned.
 */
package app.requests;

public final class StringHolder {

    public String first;
    public String second;
    public String third;
}
