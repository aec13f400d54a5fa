/*
 * Predicate built around one stored value whose meaning depends on kind. Kind 0 tests equality
 * with the value, and kind 1 treats the value as a predicate and inverts its result. Kind 2
 * compares ComponentName objects. Any other kind passes the value as a UriMatcher, with the
 * argument as a Uri, to UriMatcherCompat.a.
 */
package app.intentfilter;

import android.content.ComponentName;
import android.content.UriMatcher;
import android.net.Uri;

import androidx.core.content.UriMatcherCompat;
import androidx.core.util.Predicate;

public final class ValuePredicate implements Predicate {
   public final Object value;
    public final int kind;


    public ValuePredicate(Object value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public Predicate and(Predicate predicate) {
        return Predicates.conjunction(this, predicate);
    }

    @Override
    public Predicate negate() {
        switch (this.kind) {
            case 0:
                return Predicates.negation(this);
            case 1:
                return Predicates.negation(this);
            case 2:
                return Predicates.negation(this);
            default:
                return Predicates.negation(this);
        }
    }

    @Override
    public Predicate or(Predicate predicate) {
        return Predicates.disjunction(this, predicate);
    }

    @Override
    public boolean test(Object object) {
        switch (kind) {
            case 0:
                return Predicates.isEqual(value, object);
            case 1:
                // This is how Predicates.negation works: the wrapped predicate is stored as value
                // and its result is flipped on each call.
                return Predicates.rejects((Predicate) value, object);
            case 2:
                return ((ComponentName) this.value).equals((ComponentName) object);
            default:
                return UriMatcherCompat.a((UriMatcher) value, (Uri) object);
        }
    }
}
