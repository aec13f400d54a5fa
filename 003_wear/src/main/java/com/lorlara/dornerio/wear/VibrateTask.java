/*
 * Vibrates the device with a pattern received in a Wearable message. The data is deserialized into
 * a long[] and played once, because the repeat index is -1.
 */
package com.lorlara.dornerio.wear;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;

import text.TextBuilder;

import java.util.Arrays;

class VibrateTask implements Runnable {
	final DorneRioWearListenerService service;
	final MessageEvent event;

	VibrateTask(DorneRioWearListenerService service, MessageEvent event) {
		this.service = service;
		this.event = event;
	}

	@Override
	public void run() {
		// Data that does not deserialize to a long[] throws ClassCastException here.
		long[] pattern = (long[]) DorneRioWearListenerService
				.deserializeMessage(event.getData());
		Log.v("DorneRioWear", TextBuilder.create("Vibrate pattern: ")
				.append(Arrays.toString(pattern)).toString());
		((Vibrator) service.getApplicationContext().getSystemService(
				Context.VIBRATOR_SERVICE)).vibrate(pattern, -1);
	}
}
