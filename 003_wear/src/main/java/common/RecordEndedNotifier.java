package common;

import android.content.Context;

import app.wear.WearMessenger;

/** Sends one message to the phone off the calling thread (e.g. "gesture record ended"). */
public class RecordEndedNotifier implements Runnable {
	private final Context context;
	private final String path;
	private final Object payload;

	public RecordEndedNotifier(Context context, String path, Object payload) {
		this.context = context;
		this.path = path;
		this.payload = payload;
	}

	@Override
	public void run() {
		WearMessenger.sendMessage(context, path, payload);
	}
}
