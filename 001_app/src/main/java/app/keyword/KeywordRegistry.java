/*
 * Fills one shared static list with eleven keyword instances when the class loads; callers that
 * iterate it see them in this order.
 */
package app.keyword;

import java.util.ArrayList;

public abstract class KeywordRegistry {

    public static final ArrayList<Keyword> KEYWORDS = new ArrayList<Keyword>();

    static {
        KEYWORDS.add(new SystemKeyword(0));
        // Type 1 hits the default branches, so each network variant is added before its GPS
        // counterpart, which is type 0.
        KEYWORDS.add(new LastLocationKeyword(1));
        KEYWORDS.add(new LastLocationKeyword(0));
        KEYWORDS.add(new LastLocationAddressKeyword(1));
        KEYWORDS.add(new LastLocationAddressKeyword(0));
        KEYWORDS.add(new SystemKeyword(2));
        KEYWORDS.add(new SystemKeyword(1));
        KEYWORDS.add(new SystemKeyword(3));
        KEYWORDS.add(new SystemKeyword(4));
        KEYWORDS.add(new SystemKeyword(6));
        KEYWORDS.add(new SystemKeyword(5));
    }
}
