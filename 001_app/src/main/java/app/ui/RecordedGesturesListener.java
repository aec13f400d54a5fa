/*
 * Receives gestures recorded on a wearable, logs them, and posts a RuleTask of type 5 carrying
 * this listener and the gestures to the UI thread of the activity hosting the view.
 */
package app.ui;

import android.app.Activity;

import app.core.AppLog;
import app.trigger.RuleTask;

import java.util.ArrayList;

public final class RecordedGesturesListener extends app.core.RecordedGesturesListener {
	public final WearGestureView view;
	
	public RecordedGesturesListener(WearGestureView view) {
		this.view = view;
	}
	
	@Override
	public final void onGesturesRecorded(final ArrayList recordedGestures) {
		// The view's context must be an Activity, or the cast below fails.
		AppLog.debug("recordedGesturesResponseReceived: " + recordedGestures);
		((Activity) view.getContext()).runOnUiThread(new RuleTask(5,
			this, recordedGestures));
	}
}
