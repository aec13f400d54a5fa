/*
 * Offers other apps a read-only view of the rule table: query answers only the rules path under
 * the external authority, every other URI gets null, and insert, update and delete always throw
 * UnsupportedOperationException.
 */
package ixriNor.mainPackage;

import DorneRio.mainPackage.R;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.core.AppLog;
import app.database.DorneRioDbHelper;

/**
 * Exposes the rules list to other apps
 *
 */
public class DorneRioExternalContentProvider extends ContentProvider {
	private DorneRioDbHelper dbHelper;

	@Override
	public final synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new java.lang.UnsupportedOperationException();
	}

	@Override
	public final String getType(Uri uri) {
		return null;
	}

	@Override
	public final synchronized Uri insert(Uri uri, ContentValues values) {
		throw new java.lang.UnsupportedOperationException();
	}

	@Override
	public final synchronized boolean onCreate() {
		return true;
	}

	@Override
	public final synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortBy) {
		UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(getContext().getString(R.string.content_provider_external_authority), "rules", 1);
		int matchCode = uriMatcher.match(uri);
        AppLog.verbose("matchCode=" + matchCode);
		
		switch (matchCode) { 
			case 1: {
				Context context = getContext();
				// The helper is created lazily on the first matching query, since onCreate only
				// returns true.
				if (dbHelper == null) {
					dbHelper = new DorneRioDbHelper(context);
				}

				SQLiteDatabase db = dbHelper.getReadableDatabase();

				// Only the id, description and enabled columns are returned, whatever the caller's
				// projection, selection or sort; rows sort by enabled descending, then description
				// ascending.
				return db.query("t_rule", new String[] {"id", "description", "enabled" }, null, null, null, null, "enabled DESC, description ASC");
			}
		}
		
		return null;
	}

	@Override
	public final synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new java.lang.UnsupportedOperationException();
	}
}
