/*
 * Runnable that applies one of six static QueryInterceptorDatabase methods to the stored database,
 * chosen by a selector fixed at construction. Selector 0 calls c, 1 calls j, 2 calls e, 3 calls d
 * and 4 calls f. Every other value, negatives and anything above 4 included, calls h.
 */
package dorvinix;

import androidx.room.QueryInterceptorDatabase;

public final class QueryInterceptorTask implements Runnable {
    // selects which database action run performs
    public final int switching_field;
    public final QueryInterceptorDatabase database;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.switching_field) {
            case 0:
                QueryInterceptorDatabase.c(this.database);
                return;
            case 1:
                QueryInterceptorDatabase.j(this.database);
                return;
            case 2:
                QueryInterceptorDatabase.e(this.database);
                return;
            case 3:
                QueryInterceptorDatabase.d(this.database);
                return;
            case 4:
                QueryInterceptorDatabase.f(this.database);
                return;
            default:
                QueryInterceptorDatabase.h(this.database);
                return;
        }
    }

    public QueryInterceptorTask(QueryInterceptorDatabase queryInterceptorDatabase, int selector) {
        this.switching_field = selector;
        this.database = queryInterceptorDatabase;
    }
}
