/*
 * Single-argument predicate whose test is picked by an integer kind. Kind 0 passes only for null.
 * Kinds 1 through 10 cast the argument to ComponentName, String, Uri or ClipData as each case
 * needs and pass it to an IntentSanitizer.Builder static method. Every other kind sends the raw
 * object to Builder.o. The and, or and negate methods ignore the kind and build new composite or
 * negating wrappers from Predicates.
 */
package app.intentfilter;

import android.content.ClipData;
import android.content.ComponentName;
import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class IntentSanitizerPredicate implements Predicate {
    /**
     * Fixed at construction; kinds 1 and 3 through 10 cast the argument, so a non-null argument of
     * another type throws ClassCastException, while kinds 2 and above 10 take it uncast.
     */
    public final int kind;


    public IntentSanitizerPredicate(int kind) {
        this.kind = kind;
    }

    @Override
    public final Predicate and(Predicate other) {
        switch (this.kind) {
            case 0:
                return Predicates.conjunction((Predicate) this, other);
            default:
                return Predicates.conjunction((Predicate) this, other);
        }
    }

    /**
     * Every case returns the same fresh negating wrapper, so negating twice gives a wrapper around
     * a wrapper, not this object back.
     */
    @Override
    public final Predicate negate() {
        switch (this.kind) {
            case 0:
                return Predicates.negation(this);
            case 1:
                return Predicates.negation(this);
            case 2:
                return Predicates.negation(this);
            case 3:
                return Predicates.negation(this);
            case 4:
                return Predicates.negation(this);
            case 5:
                return Predicates.negation(this);
            case 6:
                return Predicates.negation(this);
            case 7:
                return Predicates.negation(this);
            case 8:
                return Predicates.negation(this);
            case 9:
                return Predicates.negation(this);
            case 10:
                return Predicates.negation(this);
            default:
                return Predicates.negation(this);
        }
    }

    @Override
    public final Predicate or(Predicate other) {
        switch (this.kind) {
            case 0:
                return Predicates.disjunction((Predicate) this, other);
            default:
                return Predicates.disjunction((Predicate) this, other);
        }
    }

    @Override
    public final boolean test(Object object) {
        switch (this.kind) {
            case 0:
                // Kind 0 is what Predicates.isEqualTo builds for a null target, so it matches only
                // a null argument.
                return Predicates.isNull(object);
            case 1:
                return IntentSanitizer.Builder.j((ComponentName) object);
            case 2:
                return IntentSanitizer.Builder.i(object);
            case 3:
                return IntentSanitizer.Builder.p((String) object);
            case 4:
                return IntentSanitizer.Builder.l((Uri) object);
            case 5:
                return IntentSanitizer.Builder.b((String) object);
            case 6:
                return IntentSanitizer.Builder.k((String) object);
            case 7:
                return IntentSanitizer.Builder.f((String) object);
            case 8:
                return IntentSanitizer.Builder.a((ComponentName) object);
            case 9:
                return IntentSanitizer.Builder.m((Uri) object);
            case 10:
                return IntentSanitizer.Builder.q((ClipData) object);
            // Any kind above 10, or a negative kind, lands here with no cast.
            default:
                return IntentSanitizer.Builder.o(object);
        }
    }
}
