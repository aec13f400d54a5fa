/*
 * A range given by its start and inclusive end as Comparable values.
 */
package app.range;

public interface Bounds {
    Comparable getEndInclusive();
    Comparable getStart();
}
