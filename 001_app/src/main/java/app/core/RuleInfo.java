/*
 * Plain mutable holder of a rule's title, summary, count, rating and link.
 */
package app.core;

public final class RuleInfo {
    public String title;
    public String summary;
    public int count;
    public double rating;
    public String link;
}
