/*
 * Publishes the gesture names stored in t_gestures to the Wearable data layer. sendGestureList
 * opens the database, reads the names, closes the database, and puts the list as "gestures_array"
 * under a fixed data path. GestureDatabaseHelper calls it after each delete attempt.
 */
package com.lorlara.dornerio.wear;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.wear.WearMessenger;

import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;

public class GestureSync extends WearMessenger {
	public static final int DEFAULT_FLAGS;

	static {
		DEFAULT_FLAGS = 0;
	}

	public static void sendGestureList(Context context) {
		SQLiteDatabase database = new GestureDatabaseHelper(context)
				.getReadableDatabase();
		// The leading true makes the query DISTINCT, so a name with several recorded rows appears
		// only once in the list.
		Cursor cursor = database.query(true,
				"t_gestures",
				new String[] { "gesture_name" }, null, null, null, null, null,
				null);

		ArrayList<String> existingGestures = new ArrayList<String>();

		// A null cursor leaves the list empty, and an empty list is still sent.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				existingGestures.add(cursor.getString(0));
			}

			cursor.close();
		}

		database.close();

		Log.v("DorneRioWear", "existingGestures: " + existingGestures);

		PutDataMapRequest dataMap = PutDataMapRequest
				.create("/DorneRio/wearable/gestures/recorded");
		dataMap.getDataMap().putStringArrayList("gestures_array", existingGestures);

		PutDataRequest request = dataMap.asPutDataRequest();

		// TODO check for error in request
		Wearable.getDataClient(context).putDataItem(request);
	}

}
