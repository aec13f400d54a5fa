/*
 * Static factories and helpers behind the predicate classes. conjunction and disjunction build a
 * CompositePredicate of kind 1 or 0, and negation builds a ValuePredicate of kind 1. The boolean
 * helpers are what those objects call from test. isEqualTo picks either a null-only check or an
 * equality test, depending on its argument.
 */
package app.intentfilter;

import androidx.core.util.Predicate;

import java.util.Objects;

public abstract class Predicates {
    public static Predicate not(Predicate predicate) {
        Objects.requireNonNull(predicate);
        return predicate.negate();
    }

    public static Predicate conjunction(Predicate predicate, Predicate predicate2) {
        // Only the second operand is checked here; a null first operand fails only when the
        // composite is tested.
        Objects.requireNonNull(predicate2);
        return new CompositePredicate(predicate, predicate2, 1);
    }

    public static Predicate negation(Predicate predicate) {
        return new ValuePredicate(predicate, 1);
    }

    public static Predicate disjunction(Predicate predicate, Predicate predicate2) {
        Objects.requireNonNull(predicate2);
        return new CompositePredicate(predicate, predicate2, 0);
    }

    public static boolean allMatch(Predicate predicate, Predicate predicate2, Object object) {
        if (predicate.test(object)) {
            return predicate2.test(object);
        }
        return false;
    }

    public static boolean rejects(Predicate predicate, Object object) {
        return !predicate.test(object);
    }

    public static boolean anyMatch(Predicate predicate, Predicate predicate2, Object object) {
        if (predicate.test(object)) {
            return true;
        }
        return predicate2.test(object);
    }

    public static Predicate isEqualTo(Object value) {
        // A null target cannot call equals, so it gets the null-only check instead; e.g.
        // isEqualTo(null).test(null) is true and isEqualTo(null).test("x") is false.
        if (value == null) {
            return new IntentSanitizerPredicate(0);
        } else {
            return new ValuePredicate(value, 0);
        }
    }

    public static boolean isNull(Object object) {
        if (object == null)
            return true;
        else
            return false;
    }

    public static boolean isEqual(Object object, Object object2) {
        // Throws NullPointerException on a null first argument, which isEqualTo avoids by never
        // storing a null value.
        return object.equals(object2);
    }
}
