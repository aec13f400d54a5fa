/*
 * A radio-button picker of activity events that also runs an authorization hand-off with the
 * external com.lorvivel.weave package. setLocation and getLocation exchange the selected value
 * with a LorvivelFieldFactory, mapping between radio ids and event names through the static
 * eventNames table. startAuthentication shows a progress dialog, registers this view for an
 * activity result, and launches the external authentication screen with the app credentials, this
 * package's signature hash and every event name as a requested permission. onActivityResult
 * dismisses the dialog and stores the returned token on success, otherwise clearing the selection.
 * The install receiver is released when the view is detached.
 */
package app.ui;

import DorneRio.mainPackage.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;

import com.lorvivel.sdk.object.Permission;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppUtils3;
import app.core.AppLog;
import app.data.ActivityResultListener;
import app.data.ConfigurableItem;
import app.requests.ActivityResultHelper;
import app.tasks.MultiActionReceiver;
import app.trigger.LorvivelTrigger;

/**
 * Lets the user pick one event and authenticates against the com.lorvivel.weave app. It also listens
 * for that app being installed while its prompt is shown.
 */
public final class LorvivelEventView extends FrameLayout implements CellLocationHolder, ActivityResultListener 
{
    /**
     * Maps radio button id to event name and is read both ways: forward to build the permission
     * list, and backwards to restore a selection. Hashtable iteration order is unspecified, so
     * permissions are not sent in any fixed order.
     */
    public final static Hashtable eventNames;
    public RadioGroup eventGroup;
    public LinearLayout notInstalledLayout;
    public Button installButton;
    /**
     * Set by LorvivelFieldFactory.createWidget when the package is absent, and cleared by
     * unregisterInstallReceiver.
     */
    public MultiActionReceiver installReceiver;
    /**
     * Non-null while an authentication request is in progress, which also blocks a second request
     * from starting.
     */
    public ProgressDialog authDialog;
    /**
     * Assigned in setLocation and used by onActivityResult, so setLocation must run before a
     * result arrives.
     */
    public LorvivelFieldFactory lorvivelField;

    static {
        eventNames = new Hashtable();
        eventNames.put(R.id.radioLorvivelEventWokeUp, "userWokeUp");
        eventNames.put(R.id.radioLorvivelEventArrivedHome, "userArrivedHome");
        eventNames.put(R.id.radioLorvivelEventLeftHome, "userLeftHome");
        eventNames.put(R.id.radioLorvivelEventArrivedToWork, "userArrivedToWork");
        eventNames.put(R.id.radioLorvivelEventLeftWork, "userLeftWork");
        eventNames.put(R.id.radioLorvivelEventStartedWalking, "userStartedWalking");
        eventNames.put(R.id.radioLorvivelEventFinishWalking, "userFinishedWalking");
        eventNames.put(R.id.radioLorvivelEventStartedDriving, "userStartedDriving");
        eventNames.put(R.id.radioLorvivelEventFinishedDriving, "userFinishedDriving");
        eventNames.put(R.id.radioLorvivelEventArrivedAtActiveZone, "userArrivedAtActiveZone");
        eventNames.put(R.id.radioLorvivelEventLeftActiveZone, "userLeftActiveZone");
    }

    public LorvivelEventView(Context context)
    {
        super(context);
    }

    
    /* Interface implementation */
    @Override
    public final ConfigurableItem getLocation()
    {
        // When the external package is missing, a new empty factory is returned, so no event is
        // reported as selected.
        if (AppUtils.isPackageInstalled(getContext(), "com.lorvivel.weave")) {
            return this.lorvivelField;
        }
        return new LorvivelFieldFactory();
    }

    @Override
    public final void setLocation(ConfigurableItem location)
    {
        // The cast requires a LorvivelFieldFactory, and a null value leaves the current radio
        // check as it is.
        this.lorvivelField = (LorvivelFieldFactory) location;
        String selectedEvent = this.lorvivelField.value;

        if(null != selectedEvent) {
            Enumeration keyEnum = this.eventNames.keys();
            // Reverse lookup by scanning all entries; with no match, the id stays -1.
            int radioButtonId = -1;
            while (keyEnum.hasMoreElements()) {
                Integer keyVal = (Integer) keyEnum.nextElement();
                if (this.eventNames.get(keyVal).equals(selectedEvent)) {
                    radioButtonId = keyVal;
                    break;
                }
            }

            RadioButton widgetButton = (RadioButton) this.findViewById(radioButtonId);
            if (null != widgetButton) {
                widgetButton.setChecked(true);
            }
        }
    }
    /* end interface */


    public final void startAuthentication(boolean forceAuth) 
    {
        // A token saved by an earlier successful authorization lets non-forced calls skip the
        // whole flow.
        String cachedToken = (String) AppUtils.getPref(this.getContext(), "SettingsCollection",
                "LorvivelAccessToken", null);
        int minSupportedVersionCode = LorvivelTrigger.minSupportedVersionCode;
        boolean didNeedAuth = false;
        // Nothing happens when a dialog is already up, or when a token exists and forceAuth is
        // false. For example, a null token with no dialog shows the dialog and proceeds.
        if ((cachedToken == null || forceAuth) && this.authDialog == null) {
            didNeedAuth = true;
            this.authDialog = ProgressDialog.show(
                    this.getContext(),
                    AppHelpers.getStringResource(R.string.lorvivel_authentication_progress_dialog_title),
                    AppHelpers.getStringResource(R.string.lorvivel_authentication_progress_dialog_message),
                    true, true);
        }

        if (didNeedAuth) {
            String appId = "YOUR_LORVIVEL_APP_ID";
            String appSecret = "YOUR_LORVIVEL_APP_SECRET";

            // The free build authenticates with its own credential pair.
            if (AppUtils3.isFreeVersion()) {
                appId = "YOUR_LORVIVEL_FREE_APP_ID";
                appSecret = "YOUR_LORVIVEL_FREE_APP_SECRET";
            }

            // Each event name becomes one Permission, so the request covers all events, not just
            // the selected one.
            ArrayList permissions = new ArrayList();
            Iterator events = this.eventNames.values().iterator();
            while (events.hasNext()) {
                String eventName = (String) events.next();
                Permission permission = new Permission();
                permission.setName(eventName);
                permissions.add(permission);
            }

            // Registers this view as the receiver of the result; the returned code is the request
            // code for the launch below.
            int code = ActivityResultHelper.addHandler(this);
            Context ctx = this.getContext();
            PackageManager packageManager = ctx.getPackageManager();
            boolean isInstalled = false;
            try 
            {
                // Presence is re-checked right before launching; if the package is gone, the
                // dialog is closed and nothing is started.
                packageManager.getPackageInfo("com.lorvivel.weave", 1);
                isInstalled = true;
            } catch (PackageManager.NameNotFoundException e) { }
            if (isInstalled == false) {
                this.authDialog.dismiss();
                this.authDialog = null;
                return;
            }
            
            
            Intent lorvivelAppActivityIntent = new Intent();
            lorvivelAppActivityIntent.setComponent(new ComponentName("com.lorvivel.weave",
                    "com.lorvivel.dashboard.activity.AppAuthenticationActivity"));
            String appHash = null;
            String packName = ctx.getPackageName();
            PackageInfo info;
            try {
                // Requests this package's info with its signing signatures, which are hashed
                // below.
                info = ctx.getPackageManager().getPackageInfo(packName, 64);
                Signature[] signatures = info.signatures;
                if (signatures.length == 0) {
                    appHash = null;
                }else {
                    // Only the first signature is used, as a SHA digest of its bytes, Base64
                    // encoded. With no signatures, or on any exception, the hash extra is sent as
                    // null.
                    Signature signature = signatures[0];
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    appHash = Base64.encodeToString(md.digest(), 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            lorvivelAppActivityIntent.putExtra("com.lorvivel.android.EXTRA_APP_HASH_KEY", appHash);
            lorvivelAppActivityIntent.putExtra("com.lorvivel.android.EXTRA_APP_ID", appId);
            lorvivelAppActivityIntent.putExtra("com.lorvivel.android.EXTRA_APP_SECRET", appSecret);
            lorvivelAppActivityIntent.putExtra("com.lorvivel.android.REQUESTED_PERMISSIONS", permissions);
            // startActivityForResult needs an Activity context. For any other context, the dialog
            // is closed at once because no result will follow.
            if (ctx instanceof Activity) {
                ((Activity) ctx).startActivityForResult(lorvivelAppActivityIntent, code);
            } 
            else if (ctx instanceof FragmentActivity) {
                ((FragmentActivity) ctx).startActivityForResult(lorvivelAppActivityIntent, code);
            }
            else {
                this.authDialog.dismiss();
                this.authDialog = null;
            }
        }

    }

    public final void unregisterInstallReceiver() 
    {
        // Repeat calls do nothing once the field is null, and any exception from unregistering is
        // ignored.
        if (null != this.installReceiver) {
            try {
                AppLog.verbose("unregisterReceiver(m_lorvivelAppInstalledReceiver)");
                this.getContext().unregisterReceiver(this.installReceiver);
            } catch (Exception e) { }
            this.installReceiver = null;
        }

    }

    @Override
    public final void onActivityResult(int requestCode, Intent response) 
    {
        AppLog.info("Lorvivel authentication onActivityResult (" + requestCode + ", " + response + ")");
        // The dialog is closed on every outcome, success or failure.
        if (null != this.authDialog) {
            this.authDialog.dismiss();
            this.authDialog = null;
        }

        // Success requires requestCode -1 and a non-null token extra. The token is saved under the
        // same preference key that startAuthentication reads.
        if (-1 == requestCode) {
            String accessToken = response.getStringExtra("com.lorvivel.android.EXTRA_TOKEN");
            if (null != accessToken) {
                AppUtils.setPref(this.getContext(), "SettingsCollection", "LorvivelAccessToken", accessToken);
                this.lorvivelField.notifyChanged();
                return;
            }
        }

        // Every other outcome lands here: the error code defaults to -1 when absent. The selection
        // is cleared in both the radio group and the stored value, so no event stays chosen
        // without authorization.
        int vErrorCode = response.getIntExtra("com.lorvivel.android.EXTRA_ERROR_CODE", -1);
        AppLog.warning((new StringBuilder()).append("Lorvivel authentication failed (").append(vErrorCode).append(": ").append(ActivityResultHelper.errorCodeName(vErrorCode)).append(")").toString());
        this.eventGroup.clearCheck();
        this.lorvivelField.value = null;
        this.lorvivelField.notifyChanged();
    }

    @Override
    public final void onDetachedFromWindow() 
    {
        // Unregistering here keeps the package-added receiver from outliving the view.
        super.onDetachedFromWindow();
        this.unregisterInstallReceiver();
    }
}
