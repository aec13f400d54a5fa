package app.trigger;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import DorneRio.mainPackage.R;

import app.core.AppInfo;
import app.license.AuthorizeRequest;
import app.license.LicenseClient;
import app.tasks.BackgroundTask;
import app.ui.RecordedGesturesListener;
import app.ui.RequiredAppRow;
import app.ui.WearGestureView;

import hint.HintInfo;
import hint.HintPopup;

/**
 * A short task posted to a handler or UI thread, chosen by kind:
 * 0 - runs a licence authorization request on the licence client's handler thread;
 * 4 - shows the app details a background fetch found in the required-app row that asked for them;
 * 5 - fills the wear gesture view's gesture list with the gestures recorded on the watch;
 * 7 - shows a hint popup under its anchor, if the anchor is still attached.
 */
public final class RuleTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object arg;

    public RuleTask(int kind, Object owner, Object arg) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
    }

    public RuleTask(LicenseClient client, AuthorizeRequest request) {
        this(0, client, request);
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                AuthorizeRequest request = (AuthorizeRequest) arg;
                // Without a bound service the request fails with the binding failure code, so an
                // unbound client never authorizes.
                if (((LicenseClient) owner).service == null) {
                    request.callback.onAuthorizeResult(-99, null, null);
                    return;
                }
                request.requestAuthorization();
                return;
            }
            case 4: {
                RequiredAppRow row = (RequiredAppRow) ((BackgroundTask) owner).owner;
                AppInfo appDetails = (AppInfo) arg;
                if (appDetails == null) {
                    return;
                }
                if (appDetails.icon != null) {
                    ((ImageView) row.findViewById(R.id.imgAppIcon)).setImageDrawable(appDetails.icon);
                }
                ((TextView) row.findViewById(R.id.txtAppName)).setText(appDetails.name);
                return;
            }
            case 5: {
                WearGestureView view = ((RecordedGesturesListener) owner).view;
                ArrayList recordedGestures = (ArrayList) arg;
                if (recordedGestures == null) {
                    return;
                }
                ArrayAdapter adapter = new ArrayAdapter(view.getContext(), android.R.layout.simple_spinner_item, recordedGestures);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                view.descriptionSpinner.setAdapter(adapter);
                view.updateGestureSelection();
                return;
            }
            case 7: {
                HintInfo info = (HintInfo) owner;
                View anchor = (View) arg;
                if (anchor.getWindowToken() != null) {
                    new HintPopup(anchor, info.title, info.message, info.dismissListener, info.actions).showAsDropDown(anchor);
                }
                return;
            }
            default:
                return;
        }
    }
}
