/*
 * Cursor factory for SQLite queries that hands cursor creation to one of two
 * FrameworkSQLiteDatabase helpers, picked by a kind tag fixed at construction, together with the
 * stored target object.
 */
package db.cursor;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;

import telephony.CellSignalListener;

public final class QueryCursorFactory implements SQLiteDatabase.CursorFactory {
  public final int kind;
  public final Object target;

  @Override
  public final Cursor newCursor(
      SQLiteDatabase sQLiteDatabase,
      SQLiteCursorDriver sQLiteCursorDriver,
      String str,
      SQLiteQuery sQLiteQuery) {
    // Kind 0 casts target to SupportSQLiteQuery and any other kind casts it to CellSignalListener,
    // so a mismatched pair fails with ClassCastException on the first query.
    switch (kind) {
      case 0:
        return FrameworkSQLiteDatabase.a(
            (SupportSQLiteQuery) target, sQLiteDatabase, sQLiteCursorDriver, str, sQLiteQuery);
      default:
        return FrameworkSQLiteDatabase.b(
            (CellSignalListener) target, sQLiteDatabase, sQLiteCursorDriver, str, sQLiteQuery);
    }
  }

  public QueryCursorFactory(Object obj, int i) {
    this.kind = i;
    this.target = obj;
  }
}
