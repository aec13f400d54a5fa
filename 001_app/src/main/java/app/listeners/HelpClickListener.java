/*
 * Handles clicks on help dialog buttons, choosing the action from a mode fixed at construction.
 * Mode 0 loads a FAQ page into the help WebView. Mode 1 asks for external storage write
 * permission. Any other mode passes the help WebView's current URL to AppUtils2.openUrl.
 */
package app.listeners;

import DorneRio.Services.PermissionsServices;
import DorneRio.mainPackage.R;

import android.Manifest;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import ixriNor.mainPackage.SupportActivity;

import app.core.AppUtils2;
import app.core.PermissionsHelper;
import app.tasks.ActionUtils;

import java.util.ArrayList;

/**
 * Help dialog button click listeners.
 */
public final class HelpClickListener implements View.OnClickListener {

    /**
     * Any value other than 0 or 1 selects the open-current-URL action.
     */
    public final int mode;
    public final SupportActivity activity;

    /**
     * The activity must contain a view with id webViewHelp for modes other than 1.
     */
    public HelpClickListener(SupportActivity activity, int id) {
        this.mode = id;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
        case 0:
            ((WebView) activity.findViewById(R.id.webViewHelp)).loadUrl("https://help-center.example/faq");
            // The page loads inside the help WebView instead of leaving the app.
            break;

        case 1:
            // Request write access to external storage
            ArrayList permissions = ActionUtils.singletonList(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            try {
                // The outcome comes back to the activity tagged with request code 20.
                PermissionsHelper.requestPermissions(activity, permissions, 20);
            } catch (PermissionsServices.NoPermissionsException e) {
                // A failed request is only printed, so the click has no visible effect.
                e.printStackTrace();
            }
            break;

        default:
            // The current URL is whatever the help WebView last loaded, which includes the FAQ
            // page after a mode 0 click.
            AppCompatActivity tmp_activity = activity;
            // Get the help WebView
            WebView webView = (WebView) tmp_activity.findViewById(R.id.webViewHelp);
            // Open its current URL
            AppUtils2.openUrl(tmp_activity, webView.getUrl());
        }
    }
}
