/*
 * Receives the NFC intent and rebroadcasts the scanned tag under its own action to receivers in
 * this package. It then finishes at once, so no screen stays up.
 */
package ixriNor.mainPackage;

import DorneRio.Services.LogServices;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;

import app.core.AppLog;


/**
 * Dummy activity needed to intercept the NFC intent.
 */

@TargetApi(10)
public class NFCTriggerDummyActivity extends Activity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppContextHolder.appContext == null) {
            AppContextHolder.appContext = getApplicationContext();
        }
        Parcelable tag = null;
        // Forward the scanned tag as a broadcast
        Intent intent = this.getIntent();
        // An intent without a tag is only logged; finish still runs in both cases.
        tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null)
        {
            Intent nfcIntent = new Intent("DorneRio.NFC.Trigger");
            nfcIntent.putExtra(NfcAdapter.EXTRA_TAG,tag);
            // setPackage limits the rebroadcast to this app's receivers.
            nfcIntent.setPackage(getPackageName());
            NFCTriggerDummyActivity.this.getApplicationContext().sendBroadcast(nfcIntent);
        }
        else {
            AppLog.log(LogServices.LogSeverity.Warning, "NFC tag identified with no Tag info");
        }
        finish();
    }

}
