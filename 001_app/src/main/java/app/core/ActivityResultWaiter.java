/*
 * Records whether an activity result equals Activity.RESULT_OK (-1), then wakes every thread
 * waiting on the shared AppUtils2.lock monitor.
 */
package app.core;

import android.content.Intent;

public final class ActivityResultWaiter implements app.data.ActivityResultListener {

	public boolean resultOk;

	@Override
	public final void onActivityResult(int resultCode, Intent data) {
		if (-1 == resultCode) {
			resultOk = true;
		} else {
			resultOk = false;
		}
		synchronized (AppUtils2.lock) {
			AppUtils2.lock.notifyAll();
		}
	}
}
