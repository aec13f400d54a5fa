/*
 * An Android service that owns a gesture recorder and a gesture matcher. onCreate sets up both
 * before any client binds. Binding attaches the service as the recorder's listener and starts
 * recording, and unbinding detaches it and stops recording. Each recorded sample list reaches the
 * service's callback and is handed straight to the binder.
 */
package com.lorlara.gesturerecognition.gestures;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashSet;
import java.util.List;

import binding.GestureServiceBinder;

import cache.SizedCache;

import matching.GestureMatcher;

import recording.GestureRecorder;
import recording.GestureRecorderListener;

public class GestureRecognitionService extends Service implements GestureRecorderListener {

	public GestureRecorder engine;

	public GestureMatcher matcher;
	public String modelName;
	public String filePath;

	public boolean bound;
	public final HashSet pendingGestures = new HashSet();

	public boolean running;

	public final GestureServiceBinder binder = new GestureServiceBinder(this);

	@Override
	public final IBinder onBind (Intent intent) {
		// The batching flag defaults to false when the intent lacks the extra, and it is passed to
		// the recorder's start.
		boolean extra = intent.getBooleanExtra("extra_use_batching", false);

		// the service receives the recorder's callbacks while a client is bound
		this.engine.listener = this;
		this.engine.start(extra);

		return this.binder;
	}

	@Override
	public final void onCreate () {
		this.engine = new GestureRecorder();
		this.engine.active = false;
		this.engine.threshold = 2.0f;
		this.engine.buffer = null;
		this.engine.context = this;

		this.matcher = new GestureMatcher(new SizedCache(5), this);

		super.onCreate();
	}

	@Override
	public final boolean onUnbind (Intent intent) {
		// The listener is cleared before the recorder is stopped, so the service is detached from
		// the recorder's callbacks first.
		this.engine.listener = null;
		this.engine.stop();

		return super.onUnbind(intent);
	}

	@Override
	public final void onGestureRecorded (List<float[]> values) {
		// the binder knows whether a label is being learned or a training set classified
		this.binder.onGestureRecorded(values);
	}

}
