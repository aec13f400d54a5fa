/*
 * Receives an activity result and forwards it as an ACTIVITY_RESULT_READY broadcast carrying the
 * result intent, the request code and the result code as extras, then closes itself. On creation
 * it reads the wrapped intent from "extra_intent" and inspects the launch flags for URI grant
 * permissions. Every path, including the error paths, only logs and then finishes.
 */
package com.lorlara.automateitplugin.internal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public final class DummyActivity extends Activity{
	@Override
	public final void onActivityResult( final int requestCode, final int resultCode, final Intent dataIntent ){
		super.onActivityResult( requestCode, resultCode, dataIntent );
		final Intent resultIntent = new Intent( "com.lorlara.automateitplugin.ACTIVITY_RESULT_READY" );
		resultIntent.putExtra( "extra_intent", dataIntent );
		resultIntent.putExtra( "extra_request_code", requestCode );
		resultIntent.putExtra( "extra_result_code", resultCode );
		sendBroadcast( resultIntent );
		finish();
	}
	@Override
	public final void onCreate( final Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		try {
			final Intent launchIntent = getIntent();
			if	( launchIntent == null ){
				Log.w( "DorneRioPlugin", "Internal error launching activity for result" );
				finish();
			}
			else{
				final Intent intent = launchIntent.getParcelableExtra( "extra_intent" );
				launchIntent.getIntExtra( "extra_request_code", 0 );
				if	( intent != null ){
					final int flags = launchIntent.getFlags();
					// The grant flags are checked on the launching intent, not on the wrapped one;
					// the outcome only picks the log level, a warning when neither flag is set and
					// an error when either one is.
					if	( ( flags & Intent.FLAG_GRANT_READ_URI_PERMISSION ) == 0 && ( flags & Intent.FLAG_GRANT_WRITE_URI_PERMISSION ) == 0 ){
						Log.w( "DorneRioPlugin", "Can't launch requested activity for result (intent does NOT contain GRANT_READ_URI_PERMISSION or GRANT_WRITE_URI_PERMISSION)" );
					}
					else{
						Log.e( "DorneRioPlugin", "Can't launch requested activity for result (intent contains GRANT_READ_URI_PERMISSION or GRANT_WRITE_URI_PERMISSION)" );
					}
					finish();
				}
				else{
					Log.e( "DorneRioPlugin", "Can't launch requested activity for result (null intent)" );
					finish();
				}
			}
		}
		catch ( ActivityNotFoundException e ){
			Log.e( "DorneRioPlugin", "Activity not found when launching activity for result", e );
			finish();
		}
		catch ( Exception e ){
			Log.e( "DorneRioPlugin", "Unexpected error launching activity for result", e );
			finish();
		}
	}
}
