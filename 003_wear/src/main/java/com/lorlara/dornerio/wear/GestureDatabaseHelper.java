/*
 * Stores rows that link each gesture name to recorded gesture names, and deletes a gesture from
 * both this table and the recognition service. After a delete attempt, whether it succeeds or
 * fails, the gesture list is sent again through GestureSync.
 */
package com.lorlara.dornerio.wear;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lorlara.gesturerecognition.gestures.IGestureRecognitionService;

import java.util.ArrayList;

public class GestureDatabaseHelper extends SQLiteOpenHelper {

	public static final int NO_VALUE;

	static {
		NO_VALUE = 0;
	}

	public GestureDatabaseHelper(Context context) {
		super(context, "gestures", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE t_gestures(gesture_name TEXT, recorded_gesture_name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// do nothing
	}

	public static void deleteGesture(Context context, String gestureName, IGestureRecognitionService recognitionService) {
		// A null name or service returns without touching the database or sending the list.
		if (gestureName == null || recognitionService == null) {
			return;
		} else {
			GestureDatabaseHelper databaseHelper = new GestureDatabaseHelper(context);

			SQLiteDatabase database = databaseHelper.getWritableDatabase();
			database.beginTransaction();
			try {
				// Several rows can share one gesture_name, each with its own recorded name; all of
				// them are collected before the rows are deleted.
				Cursor cursor = database.query("t_gestures", null,
						"gesture_name=?", new String[] { gestureName }, null, null, null);
				ArrayList<String> renameList = new ArrayList<String>();
				while (cursor.moveToNext()) {
					renameList
							.add(cursor.getString(cursor.getColumnIndex("recorded_gesture_name")));
				}
				cursor.close();

				database.delete("t_gestures", "gesture_name=?", new String[] { gestureName });

				for (final String gesture : renameList) {
					// Each recorded name is removed from the service under the "default" set,
					// inside the open transaction.
					recognitionService.deleteGesture("default", gesture);
				}
				// Commit is reached only after every service call returned; an exception skips it,
				// so endTransaction rolls back the row deletion.
				database.setTransactionSuccessful();

				Log.d("DorneRioWear", "Successfully deleted gesture " + gestureName);
			} catch (Exception e) {
				Log.e("DorneRioWear", "Error deleting gesture " + gestureName, e);
			} finally {
				database.endTransaction();
				database.close();

				GestureSync.sendGestureList(context);
			}
		}
	}
}
