/*
 * Lets the user choose or edit a single trigger. onCreate parses an optional trigger from the
 * "trigger_data" JSON extra, hosts it in a SelectorItem editor, and summarizes it in
 * txtTriggerDesc. The activity passes itself to the editor and implements DataConsumer, whose
 * visit refreshes that summary. It also implements PermissionListCallback: onPermissionsResult
 * stores the resources and callback, requests permissions under code 17, and
 * onRequestPermissionsResult hands the answer to PermissionsHelper. While resumed, a
 * MultiActionReceiver listens for "EditRulePartDone" broadcasts. Back is ignored while the editor
 * is active.
 */
package ixriNor.mainPackage;

import DorneRio.Services.LogServices.LogSeverity;
import DorneRio.Services.PermissionsServices.NoPermissionsException;
import DorneRio.mainPackage.R;

import app.tasks.MultiActionReceiver;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.method.SingleLineTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.data.BaseTrigger;
import app.data.DataConsumer;
import app.data.SerializableData;
import app.data.Trigger;
import app.data.TriggerInfo;

import java.util.ArrayList;

import app.requests.ActivityResultHelper;

import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppUtils3;
import app.core.AnalyticsReporter;
import app.core.ItemsListener;
import app.core.PermissionListCallback;
import app.core.PermissionsHelper;
import app.core.AppLog;

import org.json.JSONObject;

import app.ui.SelectorItem;


public class TriggerPickerActivity extends BaseActivity implements DataConsumer, View.OnClickListener, PermissionListCallback {

    public static final int defaultFlag = 0;
    /**
     * Null until onCreate builds it; updateTriggerDescription and onBackPressed both check for
     * null.
     */
    public SelectorItem triggerEditView = null;
    /**
     * Non-null only between onResume and onPause, which registers and unregisters it.
     */
    public MultiActionReceiver editRuleReceiver = null;
    public ItemsListener permissionCallback;
    /**
     * Stored together with permissionCallback, so the permission answer reaches the same callback
     * with the same list. A second request made before the answer arrives overwrites both.
     */
    public ArrayList pendingTriggers;
    /**
     * Written to saved state under "extra_title_id" and read back as a fallback in onCreate.
     */
    public int titleId;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (null == AppContextHolder.appContext) {
            AppContextHolder.appContext = this.getApplicationContext();
        }
        setContentView(R.layout.frm_trigger_picker);
        AppContextHolder.setCurrentActivity(this);

        // A missing extra leaves the trigger null, so the editor starts empty and the summary
        // shows must_select_trigger.
        String triggerJsonString = getIntent().getStringExtra("trigger_data");
        Trigger trigger = null;

        if (triggerJsonString != null) {
            BaseTrigger parsedTrigger = null;
            try {
                JSONObject triggerJson = new JSONObject(triggerJsonString);
                // A JSON or parse failure is swallowed and leaves parsedTrigger null, with the
                // same empty-editor result.
                parsedTrigger = BaseTrigger.fromJson(triggerJson);
            }
            catch (Exception e) {
            }
            trigger = (Trigger) parsedTrigger;
        }

        //Build trigger editor view
        ViewGroup layoutEditTriggerViewPlaceholder = (ViewGroup) this.findViewById(R.id.layoutEditTriggerViewPlaceholder);
        triggerEditView = new SelectorItem(this, trigger, this, this, 1);
        layoutEditTriggerViewPlaceholder.addView(triggerEditView);

        TextView txtTriggerDesc = (TextView) findViewById(R.id.txtTriggerDesc);
        txtTriggerDesc.setOnClickListener(this);
        // Runs after the editor is built, so the summary reflects the trigger passed in, or an
        // error when there is none.
        updateTriggerDescription();

        titleId = R.string.select_trigger_title;

        try {
            if (getIntent() != null) {
                // The launching intent's extra is used ahead of saved state; both fall back to
                // select_trigger_title when the key is missing.
                titleId = getIntent().getIntExtra("extra_title_id",
                        R.string.select_trigger_title);
            } else if (savedInstanceState != null) {
                titleId = savedInstanceState.getInt("extra_title_id", R.string.select_trigger_title);
            }
            setTitle(titleId);
        } catch (Exception exception) {
            AppLog.log(LogSeverity.Warning, "Error getting title for activity", exception);
        }

    }

    @Override
    public final void onResume() {
        AppContextHolder.setCurrentActivity(this);
        super.onResume();

        //Capture rule edit done actions
        IntentFilter filter = new IntentFilter();
        // The receiver is created anew on each resume and removed in onPause, so broadcasts are
        // handled only in the foreground.
        filter.addAction("EditRulePartDone");
        editRuleReceiver = new MultiActionReceiver(this, 3);
        AppUtils.registerReceiverCompat(this, editRuleReceiver, filter);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public final void onPause() {
        super.onPause();
        //Stop capturing rule edit done actions
        synchronized (this) {
            try {
                // A failed unregister is ignored. Nulling the field keeps a repeated onPause from
                // unregistering the same receiver twice.
                if (editRuleReceiver != null) {
                    unregisterReceiver(editRuleReceiver);
                    editRuleReceiver = null;
                }
            }
            catch (Exception e) {
                // no big deal...
            }
        }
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
        AppContextHolder.clearCurrentActivity(this);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results reach ActivityResultHelper; cancelled or failed results are
        // dropped.
        if (Activity.RESULT_OK == resultCode) {
            boolean activityResultWasHandled = ActivityResultHelper.handleActivityResult(requestCode, resultCode, data);
            AppLog.verbose("CancelDelayedExecutionByTriggerActivity.onActivityResult {activityResultWasHandled=" + activityResultWasHandled + "}");
        }
    }

    @Override
    public final void onPermissionsResult(ArrayList resources, ItemsListener callback) {
        this.permissionCallback = callback;
        this.pendingTriggers = resources;
        try {
            // The same code 17 is passed again in onRequestPermissionsResult. If the helper throws
            // NoPermissionsException instead, the callback gets the resources at once, without a
            // dialog.
            PermissionsHelper.requestPermissions(this, resources, 17);
        } catch (NoPermissionsException e) {
            if (this.permissionCallback != null) {
                this.permissionCallback.onItemsAdded(resources);
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Gets both the code received and 17, together with the list and callback stored by
        // onPermissionsResult.
        PermissionsHelper.notifyPermissionResult(this, requestCode, 17, pendingTriggers, permissionCallback);
    }


    /**
     * Puts the summary into error style, with the error color, the small error icon and the
     * standard icon padding, showing the given message.
     */
    public final void showValidationError(int errorMsgResId) {
        String errorMsgStr = AppHelpers.getStringResource(errorMsgResId);
        TextView txtTriggerDesc = (TextView) findViewById(R.id.txtTriggerDesc);
        txtTriggerDesc.setText(errorMsgStr);
        txtTriggerDesc.setVisibility(View.VISIBLE);
        txtTriggerDesc.setTextColor(getResources().getColor(R.color.trigger_action_validation_error));
        txtTriggerDesc.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_validation_error_small), null, null, null);
        txtTriggerDesc.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.trigger_action_desc_icon_padding));
    }

    /**
     * Checks run in this order: no edited trigger gives must_select_trigger. An enabled trigger
     * with data but no descriptor gives internal_validation_error. Descriptor.supported false
     * shows its label in error style, supported but required shows it in warning style, and
     * anything else shows the display name and icon. For example, supported=true and required=true
     * gives the warning style. A disabled trigger skips the descriptor checks.
     */
    public final void updateTriggerDescription() {
        Trigger trigger = null;
        if ((triggerEditView != null) && (triggerEditView.getEditedObject() != null)) {
            trigger = (Trigger) triggerEditView.getEditedObject();
        }

        if (trigger == null) {
            showValidationError(R.string.must_select_trigger);
            return;
        }

        if (trigger.isEnabled() && (trigger.data != null)) {
            TriggerInfo descriptor = trigger.data.getDescriptor();
            if (descriptor == null) {
                showValidationError(R.string.internal_validation_error);
                return;
            }
            if (!descriptor.supported || descriptor.required) {
                TextView txtTriggerDesc = (TextView) findViewById(R.id.txtTriggerDesc);
                txtTriggerDesc.setText(descriptor.label);
                txtTriggerDesc.setVisibility(View.VISIBLE);
                // The -1 placeholders are always replaced, because this branch is entered only
                // when unsupported or required is true.
                int colorId = -1;
                int drawableId = -1;

                if (!descriptor.supported) {
                    colorId = R.color.trigger_action_validation_error;
                    drawableId = R.drawable.ic_validation_error_small;
                } else {
                    if (descriptor.required) {
                        colorId = R.color.trigger_action_validation_warning;
                        drawableId = R.drawable.ic_validation_warning_small;
                    }
                }
                txtTriggerDesc.setTextColor(getResources().getColor(colorId));
                txtTriggerDesc.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(drawableId), null, null, null);
                txtTriggerDesc.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.trigger_action_desc_icon_padding));
                return;
            }
        }

        if (trigger.data != null) {
            // Sensitive fields are cleared on each normal refresh, before the display name and
            // icon are read.
            trigger.data.clearSensitiveFields();
        }
        TextView txtTriggerDesc = (TextView) findViewById(R.id.txtTriggerDesc);
        txtTriggerDesc.setText(trigger.getDisplayName());
        txtTriggerDesc.setCompoundDrawablesWithIntrinsicBounds(trigger.getIcon(TriggerPickerActivity.this), null, null, null);
        txtTriggerDesc.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.trigger_action_desc_icon_padding));
        txtTriggerDesc.setTextColor(getResources().getColor(R.color.trigger_action_validation_normal));
        txtTriggerDesc.setVisibility(View.VISIBLE);
    }

    @Override
    public final void visit(SerializableData data) {
        updateTriggerDescription();
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View v) {
        // A tap toggles wrapping: a single-line transformation means the text is truncated, so it
        // switches to multi-line, and the other way round.
        if (R.id.txtTriggerDesc == v.getId()) {
            @SuppressWarnings("rawtypes")
            Class transformationClass = SingleLineTransformationMethod.class;
            TextView txtTriggerDesc = (TextView) findViewById(R.id.txtTriggerDesc);
            if (transformationClass.isInstance(txtTriggerDesc.getTransformationMethod())) {
                txtTriggerDesc.setSingleLine(false);
            } else {
                txtTriggerDesc.setSingleLine(true);
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // While the editor reports isActive, Back is consumed here and the activity stays open.
        if ((triggerEditView != null) && triggerEditView.isActive()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the title so onCreate can fall back to it.
        outState.putInt("extra_title_id", titleId);
    }
}
