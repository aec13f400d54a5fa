/*
 * Shows a long toast saying the launch on the phone failed, using the activity as context. Any
 * exception while showing it is logged as a warning instead of propagating.
 */
package com.lorlara.dornerio.wear;

import DorneRio.mainPackage.R;

import android.util.Log;
import android.widget.Toast;

class ShowFailureToastTask implements Runnable {
    final LaunchOnPhoneActivity activity;

    ShowFailureToastTask(LaunchOnPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Toast.makeText(activity, R.string.failed_launching_activity_on_phone, Toast.LENGTH_LONG)
                    .show();
        } catch (Exception e) {
            Log.w("DorneRioWear", "Failed showing end activity with error Toast", e);
        }
    }
}
