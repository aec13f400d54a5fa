/*
 * Shows a non-cancelable progress dialog titled and worded from two string resources on the
 * current activity, and stores it in AppUtils.progressDialog.
 */
package app.core;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Services.LogServices.LogSeverity;

import android.app.ProgressDialog;

public final class ProgressDialogRunnable implements Runnable {
	public final int messageId;
	public final int titleId;
	
	public ProgressDialogRunnable(int titleId, int messageId) {
		this.titleId = titleId;
		this.messageId = messageId;
	}

	@Override
	public final void run() {
		try {
			ProgressDialog currentDialog = AppUtils.progressDialog;
			if (currentDialog != null) {
				// A dialog already stored is used as the lock while WebRequest is notified, and is
				// then replaced in the shared field.
				synchronized (currentDialog) {
					WebRequest.notifyUiThread();
				}
			}
			
			AppUtils.progressDialog = ProgressDialog.show(AppContextHolder.getCurrentActivity(), AppHelpers.getStringResource(titleId), AppHelpers.getStringResource(messageId));
			AppUtils.progressDialog.setCancelable(false);
		} catch (Exception error) {
			AppLog.log(LogSeverity.Error, "Error showing progress bar", error);						
		}
	}
}
