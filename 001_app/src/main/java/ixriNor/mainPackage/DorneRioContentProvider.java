/*
 * Gives a table-agnostic ContentProvider over DorneRioDbHelper: the last path segment of each URI
 * is used directly as the table name, and the caller's projection, selection and values pass
 * straight to SQLite. Every data method is synchronized on the provider, so calls run one at a
 * time, and applyBatch wraps a list of operations in one transaction.
 */
package ixriNor.mainPackage;

import app.core.AppLog;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Objects;

import app.database.DorneRioDbHelper;

/**
 * Provides access to the DorneRio database via a ContentProvider for other apps / activities
 *
 */
public class DorneRioContentProvider extends ContentProvider {
	public static final int COLLECTION = 0;

	// Database handles
	public DorneRioDbHelper dbHelper;

	/**
	 * Returns false when the helper cannot be constructed, leaving dbHelper null for later calls.
	 */
	@Override
	public final synchronized boolean onCreate() {
		if(AppContextHolder.appContext == null) {
			AppContextHolder.appContext = getContext().getApplicationContext();
		}
		
        try{
            dbHelper = new DorneRioDbHelper(getContext());
        } catch (Exception e) {
            return false;
        }
		
		return true;
	}

	@Override
	public final synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Objects.toString(uri);

        SQLiteDatabase db;
        Cursor cursor;

        db = dbHelper.getDatabase(true);
        cursor = db.query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);

        return cursor;
	}
	
	@Override
	public final String getType(Uri uri) {
		return null;
	}
	
	@Override
	public final synchronized Uri insert(Uri uri, ContentValues values) {
        Objects.toString(uri);
        Objects.toString(values);

        SQLiteDatabase db = dbHelper.getDatabase(false);
		
		// CONFLICT_REPLACE makes a row that clashes on a unique or primary key replace the old one
		// instead of failing.
		long newId = db.insertWithOnConflict(uri.getLastPathSegment(), null, values, SQLiteDatabase.CONFLICT_REPLACE);

		Uri.Builder builder = Uri.parse("content://" + getContext().getString(R.string.content_provider_authority)).buildUpon();
		builder.appendPath(uri.getLastPathSegment());
		ContentUris.appendId(builder, newId);
		
		return builder.build();
	}
	
	@Override
	public final synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        Objects.toString(uri);
		SQLiteDatabase db = dbHelper.getDatabase(false);

		// Returns the number of rows removed; a null selection matches every row of the table.
		return db.delete(uri.getLastPathSegment(), selection, selectionArgs);
	}
	
	@Override
	public final synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Objects.toString(uri);
        Objects.toString(values);
		SQLiteDatabase db = dbHelper.getDatabase(false);

		return db.update(uri.getLastPathSegment(), values, selection, selectionArgs);
	}

	/**
	 * Applies the batch explicitly within a single database transaction.
	 * Returns null when the transaction fails.
	 */
	@Override
	public final synchronized ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) 
	{
        Objects.toString(operations);

        if (operations != null) {
			// Each operation receives the results array built so far and its index, so it can
			// back-reference ids produced by earlier operations in the same batch.
			ContentProviderResult[] results = new ContentProviderResult[operations.size()];

			SQLiteDatabase db = dbHelper.getDatabase(false);

			try {
       			db.beginTransaction();

       			for (int i = 0; i < operations.size(); i++) {
					// apply calls back into this provider's insert, update or delete; those are
					// synchronized on the same object, and Java monitors are reentrant, so the
					// nested calls do not block.
					results[i] = operations.get(i).apply(this, results, i);
				}

       			db.setTransactionSuccessful();
       		} 
			catch (Exception e) {
                AppLog.log(LogServices.LogSeverity.Error, "Error applying multiple changes to db. transaction failed", e);
                // Returning here still runs endTransaction in finally, and since
                // setTransactionSuccessful was not reached, every change in the batch is rolled
                // back.
                return null;
       		} 
			finally {
       			db.endTransaction();
       		}
        	
			return results;
       	}

        return null;
    }
}
