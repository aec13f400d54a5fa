/*
 * Runnable that hands a stored database, query and program to one of two static
 * QueryInterceptorDatabase methods. Selector 0 calls k and any other selector calls l. Both paths
 * pass the same three values in the order database, query, program.
 */
package dorvinix;

import androidx.room.QueryInterceptorDatabase;
import androidx.room.QueryInterceptorProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

public final class QueryProgramTask implements Runnable {
    // selects which database action run performs
    public final int switching_field;
    public final QueryInterceptorDatabase database;
    public final QueryInterceptorProgram program;
    public final SupportSQLiteQuery query;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.switching_field) {
            case 0:
                // The locals only hold the fields, so the call sees exactly the values stored at
                // construction; none of them is null-checked here.
                SupportSQLiteQuery supportSQLiteQuery = this.query;
                QueryInterceptorProgram queryInterceptorProgram = this.program;
                QueryInterceptorDatabase.k(this.database, supportSQLiteQuery, queryInterceptorProgram);
                return;
            default:
                SupportSQLiteQuery supportSQLiteQuery2 = this.query;
                QueryInterceptorProgram queryInterceptorProgram2 = this.program;
                QueryInterceptorDatabase.l(this.database, supportSQLiteQuery2, queryInterceptorProgram2);
                return;
        }
    }

    /**
     * Parameters arrive as database, query, program, selector, which differs from the field
     * declaration order. Swapping query and program at a call site would not compile, since their
     * types differ.
     */
    public QueryProgramTask(QueryInterceptorDatabase queryInterceptorDatabase, SupportSQLiteQuery supportSQLiteQuery, QueryInterceptorProgram queryInterceptorProgram, int selector) {
        this.switching_field = selector;
        this.database = queryInterceptorDatabase;
        this.query = supportSQLiteQuery;
        this.program = queryInterceptorProgram;
    }
}
