/*
 * Final fields hold the input, start index, limit and match function; each iterator() call builds
 * a fresh SplitIterator over this object, so the sequence can be iterated more than once.
 */
package app.text;

import ha.f_2;
import z9.p_2;

import java.util.Iterator;

public final class SplitSequence implements f_2 {

    public final CharSequence input;
    public final int startIndex;
    public final int limit;
    public final p_2 nextMatch;

    public SplitSequence(CharSequence charSequence, int i, int i2, p_2 declaration) {
        this.input = charSequence;
        this.startIndex = i;
        this.limit = i2;
        this.nextMatch = declaration;
    }

    @Override
    public final Iterator iterator() {
        return new SplitIterator(this);
    }
}
