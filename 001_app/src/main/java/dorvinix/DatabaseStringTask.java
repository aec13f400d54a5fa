/*
 * Runnable that applies one of two QueryInterceptorDatabase actions to a database and string fixed
 * at construction. Selector 0 calls QueryInterceptorDatabase.i, and any other selector, negatives
 * included, calls QueryInterceptorDatabase.b.
 */
package dorvinix;

import androidx.room.QueryInterceptorDatabase;

public final class DatabaseStringTask implements Runnable {
    // selects which database action run performs
    public final int switching_field;
    public final QueryInterceptorDatabase database;
    /**
     * Handed unchanged to whichever action runs, so repeated runs reuse the same string.
     */
    public final String query;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.switching_field) {
            case 0:
                QueryInterceptorDatabase.i(this.database, this.query);
                return;
            default:
                QueryInterceptorDatabase.b(this.database, this.query);
                return;
        }
    }

    public DatabaseStringTask(QueryInterceptorDatabase queryInterceptorDatabase, String str, int selector) {
        this.switching_field = selector;
        this.database = queryInterceptorDatabase;
        this.query = str;
    }
}
