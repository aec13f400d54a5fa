/*
 * Shows a PopupDialog on top of a bare Activity. The message comes from the "msg_id"
 * string-resource extra, or from the "msg" string extra when no id is given. The "title" extra and
 * an optional "buttons" list are added. The dialog's window is sized to wrap its content and
 * centered before it is shown, and a DialogDismissListener with code 1 is attached. onDestroy
 * removes that listener before dismissing a dialog that is still visible.
 */
package ixriNor.mainPackage;

import DorneRio.Services.LogServices.LogSeverity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import app.listeners.DialogDismissListener;
import app.listeners.PopupDialog;

import java.util.ArrayList;

import app.core.AnalyticsReporter;
import app.core.AppLog;


public class ShowPopupActivity extends Activity {
    /**
     * Stays null when no message was found or building the dialog failed, which onDestroy checks
     * for.
     */
    public PopupDialog popupDialog = null;

    /* (non-Javadoc)
      * @see android.app.Activity#onCreate(android.os.Bundle)
      */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (null == AppContextHolder.appContext) {
            AppContextHolder.appContext = this.getApplicationContext();
        }
        String message = null;
        // -1 marks a missing extra; any other value is used as a string resource id.
        int msgId = getIntent().getIntExtra("msg_id", -1);
        AppLog.verbose("ShowPopup {msg_id=" + msgId + "}");
        if (msgId != -1) {
            message = getString(msgId);
        }
        else {
            message = getIntent().getStringExtra("msg");
            AppLog.verbose("ShowPopup {msg=" + message + "}");
        }

        String title = getIntent().getStringExtra("title");

        // With no message from either extra, no dialog is built, and the activity stays open with
        // nothing shown.
        if (message != null) {
            try {
                // Null when the extra is missing; it is passed to PopupDialog unchanged.
                ArrayList<String> buttons = getIntent().getStringArrayListExtra("buttons");

                popupDialog = new PopupDialog(this, this, message, title, buttons);
                popupDialog.setOnDismissListener(new DialogDismissListener(this, 1));

                // Size the popup to its content and center it
                Window window = popupDialog.getWindow();
                // The window is configured after the dialog exists and before show, so the first
                // display already wraps and centers.
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);

                popupDialog.show();
            }
            catch (Exception e) {
                // Failures while building or showing are only logged; the activity is not finished
                // here.
                AppLog.log(LogSeverity.Error, "Error showing popup message", e);
            }
        }
    }

    @Override
    public final void onResume() {
        AppContextHolder.setCurrentActivity(this);
        super.onResume();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public final void onDestroy() {
        if (popupDialog != null && popupDialog.isShowing()) {
            // Its dismiss listener would finish this activity's record, which a rotation reuses
            popupDialog.setOnDismissListener(null);
            // Dismissing before super.onDestroy keeps the dialog window from outliving its
            // activity.
            popupDialog.dismiss();
        }
        super.onDestroy();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    public final void onStart() {
        super.onStart();
        AnalyticsReporter.reportActivityStart(this);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    public final void onStop() {
        super.onStop();
        AnalyticsReporter.reportActivityStop(this);
        // Clears the shared current-activity reference that onResume set.
        AppContextHolder.clearCurrentActivity(this);
    }
}
