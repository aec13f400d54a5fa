/*
 * Flattens a set of library versions into one string at construction and keeps it beside the given
 * Dispatcher.
 */
package app.version;

import java.util.Iterator;
import java.util.Set;

public final class LibraryVersions {
    public final Dispatcher callback;
    public final String versions;

    public LibraryVersions(Set set, Dispatcher dispatcher) {
        this.versions = join(set);
        this.callback = dispatcher;
    }

    // Joins the versions as "name/version" pairs separated by spaces.
    public static String join(Set set) {
        StringBuilder sb = new StringBuilder();
        // Order follows the set's iterator; a space is added only before a following item, so two
        // items give "a/1 b/2" without a trailing space.
        Iterator it = set.iterator();
        while (it.hasNext()) {
            LibraryVersion libraryVersion = (LibraryVersion) it.next();
            sb.append(libraryVersion.libraryName);
            sb.append('/');
            sb.append(libraryVersion.version);
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }
}
