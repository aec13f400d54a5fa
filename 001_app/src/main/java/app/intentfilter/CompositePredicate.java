/*
 * Combines predicates into one: kind 0 passes when either of two predicates passes and kind 1 only
 * when both do. Both are tested left to right and stop early, through Predicates.anyMatch and
 * allMatch. The two-argument constructor sets kind 2, keeps a Class in second, and hands it with
 * the predicate to IntentSanitizer.Builder.e at test time. Every branch of and, or and negate,
 * whatever the kind, wraps this object in a new composite or negating predicate rather than
 * changing it.
 */
package app.intentfilter;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class CompositePredicate implements Predicate {
   public final Predicate first;
   public final Object second;
    /**
     * Selects the test; any value other than 0 or 1 falls through to the Class-based branch, which
     * casts second to Class.
     */
    public final int kind;


    public CompositePredicate(Predicate first, Predicate second, int kind) {
        super();
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    public CompositePredicate(Class kclazz, Predicate predicate) {
        this.kind = 2;
        this.second = kclazz;
        this.first = predicate;
    }

    @Override
    public Predicate and(Predicate predicate) {
        switch (this.kind) {
            case 0:
                return Predicates.conjunction((Predicate) this, predicate);
            default:
                return Predicates.conjunction((Predicate) this, predicate);
        }
    }


    @Override
    public Predicate negate() {
        switch (this.kind) {
            case 0:
                return Predicates.negation(this);
            case 1:
                return Predicates.negation(this);
            default:
                return Predicates.negation(this);
        }
    }

    @Override
    public Predicate or(Predicate predicate) {
        switch (this.kind) {
            case 0:
                return Predicates.disjunction((Predicate) this, predicate);
            default:
                return Predicates.disjunction((Predicate) this, predicate);
        }
    }

    @Override
    public boolean test(Object object) {
        switch (this.kind) {
            case 0:
                return Predicates.anyMatch((Predicate) this.first, (Predicate) this.second, object);
            case 1:
                return Predicates.allMatch((Predicate) this.first, (Predicate) this.second, object);
            default:
                return IntentSanitizer.Builder.e((Class) this.second, (Predicate) this.first, object);
        }
    }
}
