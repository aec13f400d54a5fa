/*
 * Unlocks a locked feature through a server request, run as an AsyncTask. onPreExecute runs on the
 * UI thread: it refuses users with no email and no positive balance, showing a dialog and
 * cancelling, and otherwise shows a progress dialog. doInBackground posts the email and feature
 * name and turns the outcome into an integer code. onPostExecute dismisses the dialog, applies the
 * unlock code and reports success or failure. unlockCode and score carry data from the worker to
 * onPostExecute.
 */
package app.core;

import DorneRio.Services.LogServices.LogSeverity;
import DorneRio.Services.NoNetworkException;
import DorneRio.Services.VersionConfig.LockedFeature;
import DorneRio.mainPackage.R;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.Hashtable;

import org.json.JSONObject;

import app.automation.ui.DialogClickHandler;
import app.automation.ui.DialogDismissListener;

public final class UnlockFeatureTask extends AsyncTask<Void, Void, Integer> {

	//Members
	public final Context context;
	/**
	 * Created in onPreExecute only when the unlock goes ahead; null otherwise.
	 */
	public ProgressDialog progressDialog = null;
	public String unlockCode = null;
	/**
	 * Stays -1 unless the server answers Result 0.
	 */
	public int score = -1;
	public final UnlockListener listener;
	public final LockedFeature feature;

	//C'tor
	public UnlockFeatureTask(LockedFeature feature, Context context, UnlockListener listener) {
		super();
		this.context = context;
		this.listener = listener;
		this.feature = feature;
	}

	//Methods

	@Override
	public final Integer doInBackground(Void... params) {
		//Set the thread name
		Thread.currentThread().setName("UnlockFeatureAsyncTask");
		AppLog.verbose("unlockFeature.doInBackground");
		LockedFeature unLockedFeatureCode = feature;
		// Starts at 1, so a null feature, a null response or an unexpected exception all report 1.
		Integer result = 1;

		if (null == unLockedFeatureCode) {
			AppLog.log(LogSeverity.Error, "Error unlocking feature. requested feature is invalid");
		} else {
			try {
				//Create and upload request
				JSONObject requestJson = new JSONObject();
				requestJson.put("UserEmail", RulesMarketServices.getUserEmail(context));
				requestJson.put("FeatureName", unLockedFeatureCode);
				JSONObject responseJson = AppUtils.webPostJson("UnlockFeatures", "unlockFeature", requestJson);
				//Check and analyze the result
				if (null != responseJson) {
					int resultCode = responseJson.getInt("Result");
					// The unlock code and score are read only on Result 0; other server codes pass
					// through unchanged as the result.
					if(resultCode == 0) {
						unlockCode = responseJson.getString("UnlockCode");
						score = responseJson.getInt("Score");
					}
					result = resultCode;
				} else {
					AppLog.log(LogSeverity.Error, "Error unlocking feature");
				}
			} catch (NoNetworkException e) {
				AppLog.log(LogSeverity.Warning, "Error unlocking feature (server unavailable or no network)", e);
				// Network failures map to 2, which onPostExecute shows as a network error.
				result = 2;
			} catch (Exception e) {
				AppLog.log(LogSeverity.Error, "Error unlocking feature", e);
			}
		}
		return result;
	}

	@Override
	public final void onPostExecute(Integer result) {
		super.onPostExecute(result);
		AppLog.verbose("unlockFeature.onPostExecute {result="+result+"}");
		//Dismiss progress dialog
		if (null != progressDialog) {
			progressDialog.dismiss();
		}

		LockedFeature unLockedFeatureCode = feature;
		String featureName = unLockedFeatureCode.getDisplayName();

		//Check result
		if (0 == result) {
			// A success code without an unlock code is treated as an internal error, and the
			// listener is not told.
			if (null != unlockCode) {
				//All is OK,  unlock feature & save new unlock code
				PointsManager.unlockFeature(context, unlockCode);
				AppHelpers.showToastMessage(context, AppHelpers.getFormattedString(R.string.feature_unlock_success, featureName), false);
				if (listener != null) {
					listener.onFeatureUnlocked(unLockedFeatureCode, score);
				}
			} else {
				AppLog.log(LogSeverity.Error, "Unlock result success but no unlock code received");
				AppHelpers.showToastMessage(context, AppHelpers.getFormattedString(R.string.feature_unlock_failed_internal_error, featureName), false);
			}
		} else if(listener == null || !listener.handleUnlockError(unLockedFeatureCode, result)){
			//Request is not OK, show the suitable message from error code
			if (3 == result) {
				// Reached only when there is no listener or handleUnlockError returned false;
				// codes 3, 2, 4, 5, 1 and 99 each get a toast, and any other code gets none.
				AppHelpers.showToastMessage(context, AppHelpers.getFormattedString(R.string.feature_unlock_failed_not_enough_points, featureName), false);
			} else if (2 == result) {
				AppHelpers.showToastMessage(context, AppHelpers.getFormattedString(R.string.feature_unlock_failed_network_error, featureName), false);
			} else if (4 == result) {
				AppHelpers.showToastMessage(context, AppHelpers.getFormattedString(R.string.feature_unlock_failed_user_not_found, featureName), false);
			} else if (5 == result) {
				AppHelpers.showToastMessage(context, AppHelpers.getFormattedString(R.string.feature_unlock_failed_feature_not_found, featureName), false);
			} else if (1 == result) {
				AppHelpers.showToastMessage(context, AppHelpers.getFormattedString(R.string.feature_unlock_failed_internal_error, featureName), false);
			} else if (99 == result) {
				AppHelpers.showToastMessage(context, AppHelpers.getFormattedString(R.string.feature_unlock_failed_server_internal_error, featureName), false);
			}
		}
	}

	@Override
	public final void onPreExecute() {
		super.onPreExecute();
		AppLog.verbose("unlockFeature.onPreExecute");
		//Check if there are unallocated points
		Hashtable<String, Object> promoCodes = PointsManager.loadPromoCodes();
		int userBalance = -1;
		// The balance sits under key "bf" in the saved promo codes; a missing table or entry
		// leaves it at -1, which counts as no balance.
		Object balanceObj = null != promoCodes ? promoCodes.get("bf") : null;
		if (null != balanceObj) {
			userBalance = (Integer) balanceObj;
		}

		//if user removed his email & have no balance - this is anonymous non-registered user, don't allow unlock
		if ((userBalance <= 0) && (null == RulesMarketServices.getUserEmail(context))) {
			// Users without an email and with zero or no balance get an explanatory dialog instead
			// of a request.
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
			dialogBuilder.setMessage(R.string.unlock_feature_only_registered_users);
			dialogBuilder.setTitle(R.string.unlock_feature_title);
			dialogBuilder.setPositiveButton(R.string.dialog_response_positive, new DialogClickHandler(this, 7));
			dialogBuilder.setNegativeButton(R.string.dialog_response_negative, new DialogDismissListener(12));
			dialogBuilder.create().show();
			// Cancelling here means onPostExecute never runs for this task, and the return skips
			// the progress dialog.
			cancel(true);
			return;
		}

		//Present progress dialog
		progressDialog = ProgressDialog.show(context, AppHelpers.getStringResource(R.string.unlock_feature_title), AppHelpers.getFormattedString(R.string.unlock_feature_message, feature.getDisplayName()));
	}
}
