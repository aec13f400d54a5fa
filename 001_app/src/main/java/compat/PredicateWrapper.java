/*
 * Adapts a java.util.function.Predicate to the androidx Predicate, testing ClipData items and
 * building and, or and negate through Predicates helpers.
 */
package compat;

import android.content.ClipData;

import androidx.core.util.Predicate;

import app.intentfilter.Predicates;

public final class PredicateWrapper implements Predicate {
    public final java.util.function.Predicate predicate;

    public PredicateWrapper(java.util.function.Predicate p) {
        predicate = p;
    }

    @Override
    public final Predicate and(Predicate other) {
        return Predicates.conjunction(this, other);
    }

    @Override
    public final Predicate negate() {
        return Predicates.negation(this);
    }

    @Override
    public final Predicate or(Predicate other) {
        return Predicates.disjunction(this, other);
    }

    @Override
    public final boolean test(Object item) {
        // An item that is not a ClipData.Item throws ClassCastException before the wrapped
        // predicate runs.
        return predicate.test((ClipData.Item) item);
    }
}
