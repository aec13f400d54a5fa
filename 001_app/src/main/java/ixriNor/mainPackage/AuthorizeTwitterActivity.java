/*
 * Shows the authorization layout and starts a BackgroundTask with code 1 as soon as the activity
 * is created; its lifecycle callbacks record the current activity and report start and stop to
 * analytics.
 */
package ixriNor.mainPackage;

import DorneRio.mainPackage.R;

import app.core.AnalyticsReporter;
import app.tasks.BackgroundTask;

import android.app.Activity;
import android.os.Bundle;

public class AuthorizeTwitterActivity extends Activity {
	/** Called when the activity is first created. */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(AppContextHolder.appContext == null) {
			AppContextHolder.appContext = getApplicationContext();
		}
		
		setContentView(R.layout.frm_authorize_twitter);
		
		// Cancelled is the default result, returned to the caller unless a later setResult
		// replaces it.
		setResult(RESULT_CANCELED);
		
		// Perform twitter authorization in background
		(new BackgroundTask(this, 1)).execute(new Void[0]);
	}

	@Override
	public final void onResume() {
		AppContextHolder.setCurrentActivity(this);
		super.onResume();
	}

	@Override
	public final void onStart() {
		super.onStart();
		AnalyticsReporter.reportActivityStart(this);
	}

	@Override
	public final void onStop() {
		super.onStop();
		AnalyticsReporter.reportActivityStop(this);
		AppContextHolder.clearCurrentActivity(this);
	}
}
