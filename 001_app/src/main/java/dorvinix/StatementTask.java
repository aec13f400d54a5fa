/*
 * Runnable that applies one of five static QueryInterceptorStatement methods to the stored
 * statement, chosen by a selector fixed at construction. Selector 0 calls b, 1 calls d, 2 calls a
 * and 3 calls c. Every other value, including negatives, calls e.
 */
package dorvinix;

import androidx.room.QueryInterceptorStatement;

public final class StatementTask implements Runnable {
    // selects which statement action run performs
    public final int switching_field;
    public final QueryInterceptorStatement statement;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.switching_field) {
            case 0:
                QueryInterceptorStatement.b(this.statement);
                return;
            case 1:
                QueryInterceptorStatement.d(this.statement);
                return;
            case 2:
                QueryInterceptorStatement.a(this.statement);
                return;
            case 3:
                QueryInterceptorStatement.c(this.statement);
                return;
            default:
                QueryInterceptorStatement.e(this.statement);
                return;
        }
    }

    public StatementTask(QueryInterceptorStatement queryInterceptorStatement, int selector) {
        this.switching_field = selector;
        this.statement = queryInterceptorStatement;
    }
}
