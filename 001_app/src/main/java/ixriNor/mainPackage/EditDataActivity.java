/*
 * Edits one serialized action or trigger. onCreate reads the data type and serialized config from
 * the intent or from saved state, deserializes them with Action or Trigger, builds a composite or
 * a field-based editor around the item's data and wires the Cancel and OK buttons.
 * onSaveInstanceState writes the current data back under the same keys. updateDescription redraws
 * the validation line on creation and on every visit callback. Editor permission requests go out
 * through onPermissionsResult and return through onRequestPermissionsResult, and the two share the
 * stored callback and permission list.
 */
package ixriNor.mainPackage;

import DorneRio.Services.PermissionsServices;
import DorneRio.mainPackage.R;

import actiondata.CompositeActionData;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AppUtils2;
import app.core.AppUtils3;
import app.core.ItemsListener;
import app.core.AppLog;
import app.core.PermissionListCallback;
import app.core.PermissionsHelper;

import app.data.Action;
import app.data.BaseTrigger;
import app.data.DataConsumer;
import app.data.SerializableData;
import app.data.Trigger;
import app.data.TriggerInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.listeners.EditDataClickListener;

import app.requests.ActivityResultHelper;

import app.trigger2.CompositeTriggerData;

import app.ui.CompositeEditorView;
import app.ui.EditDataFieldsView;

/**
 * Generic activity for editing the data of an action or a trigger.
 */
public class EditDataActivity extends BaseActivity implements DataConsumer, PermissionListCallback {
    /**
     * Either "ACTION" or "TRIGGER"; any other value leaves editedData null, and the activity then
     * finishes in onCreate.
     */
    public String dataType;
    public String itemConfig;
    public BaseTrigger editedData;
    public SerializableData validatedItem;
    public Drawable statusIcon;

    /**
     * These are set by onPermissionsResult so that onRequestPermissionsResult can hand the same
     * callback and list to PermissionsHelper. A new request replaces the previous pair.
     */
    public ItemsListener permissionCallback;
    public ArrayList<String> pendingPermissions;

    @Override
    public final void onPermissionsResult(ArrayList<String> permissionNames, ItemsListener callback) {
        permissionCallback = callback;
        pendingPermissions = permissionNames;

        try { // Request the permissions.
            // Request code 6 must match the code passed to notifyPermissionResult. When nothing
            // needs granting, the catch block gives the callback the full list at once instead of
            // waiting for a permission result.
            PermissionsHelper.requestPermissions(this, permissionNames, 6);

        } catch (PermissionsServices.NoPermissionsException e) {
            // We already have all the permissions.
            if (null != permissionCallback) {
                permissionCallback.onItemsAdded(permissionNames);
            }
        }
    }

    @Override
    public final void visit(final SerializableData data) {
        updateDescription();
    }

    public final void updateDescription() {
        // Returns without drawing while validatedItem is still null.
        if (validatedItem != null) {
            final TriggerInfo descr = validatedItem.getDescriptor();

            final TextView describeLabel = (TextView) findViewById(R.id.txtDataDesc);
            String text = "";
            Drawable icon = statusIcon;

            // Three states are checked in order: unsupported data shows the descriptor label in
            // the error color with the error icon; supported but required data shows the label in
            // warning style; otherwise the display name is shown with the item's own icon in the
            // normal color.
            if (!descr.supported) {
                // Indicate invalid data.
                text = descr.label;
                describeLabel.setTextColor(getResources().getColor(R.color.trigger_action_validation_error));
                icon = getResources().getDrawable(R.drawable.ic_validation_error_small);

            } else if (descr.required) {
                // Indicate a warning on the data.
                text = descr.label;
                describeLabel.setTextColor(getResources().getColor(R.color.trigger_action_validation_warning));
                icon = getResources().getDrawable(R.drawable.ic_validation_warning_small);

            } else if (descr.supported) {
                icon = statusIcon;
                describeLabel.setTextColor(getResources().getColor(R.color.trigger_action_validation_normal));
                text = editedData.getDisplayName();
            }

            describeLabel.setText(text);
            describeLabel.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            describeLabel.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.trigger_action_desc_icon_padding));
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are forwarded to ActivityResultHelper; canceled or failed results
        // are dropped without logging.
        if (Activity.RESULT_OK == resultCode) {
            final boolean activityResultWasHandled = ActivityResultHelper.
                    handleActivityResult(requestCode, resultCode, data);

            AppLog.verbose("EditDataActivity.onActivityResult"
                    + " {activityResultWasHandled=" + activityResultWasHandled + "}");
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frm_edit_data);

        // Restore the state, or initialize the edited data.
        if (savedInstanceState == null) {
            dataType = this.getIntent().getStringExtra("extra_edited_data_type");
            itemConfig = this.getIntent().getStringExtra("extra_edited_item_config");

        } else {
            // After recreation these values come from onSaveInstanceState, which stores the
            // re-serialized data, so edits made before recreation are kept.
            dataType = savedInstanceState.getString("extra_edited_data_type");
            itemConfig = savedInstanceState.getString("extra_edited_item_config");
        }
        AppLog.debug("EditDataActivity.onCreate(" + dataType + "," + itemConfig + ")");

        // Get the edited data.
        final ViewGroup itemFieldsLayout;
        validatedItem = null;
        if ("ACTION".equals(dataType)) {
            editedData = Action.deserialize(itemConfig);

        } else if ("TRIGGER".equals(dataType)) {
            editedData = Trigger.deserialize(itemConfig);
        }

        if (null != editedData) {
            validatedItem = editedData.data;
            if (null != validatedItem) {
                // Get the item's icon.
                statusIcon = editedData.getSmallIcon(EditDataActivity.this);

                // Get the data description
                String desc = editedData.getDescription();

                // Show the data editor view matching the data type.
                if (CompositeActionData.class.isInstance(validatedItem)
                        || CompositeTriggerData.class.isInstance(validatedItem)) {
                    // Composite actions and triggers get their own editor view, which receives the
                    // description, the data, the icon and this activity.
                    itemFieldsLayout = new CompositeEditorView(EditDataActivity.this, desc,
                            validatedItem, statusIcon, this);

                } else {
                    // Show the layout for "normal" items (other "single item" actions / triggers).
                    final EditDataFieldsView fieldsView = new EditDataFieldsView(EditDataActivity.this);
                    itemFieldsLayout = fieldsView;
                    // The listener reference and current data are cleared before the layout is
                    // inflated. Only after inflation is the listener reference set and the fields
                    // populated from the item.
                    fieldsView.listenerRef = null;
                    fieldsView.currentData = null;
                    fieldsView.dataManager = this;
                    fieldsView.setOrientation(LinearLayout.VERTICAL);
                    View.inflate(this, R.layout.view_edit_data, itemFieldsLayout);
                    // A weak reference lets the view call back into this activity without keeping
                    // it alive.
                    fieldsView.listenerRef = new WeakReference<>(this);
                    fieldsView.populateFieldsView(this, validatedItem);
                }

                // Display the data fields in the UI.
                final ViewGroup container = (ViewGroup) findViewById(R.id.layoutEditDataContainer);
                container.removeAllViews();
                container.addView(itemFieldsLayout);
                // Square brackets are removed from the title, so a description "[Battery] Low"
                // becomes "Battery Low".
                final String titleNoBrackets = desc.replaceAll("[\\[\\]]", "");
                setTitle(titleNoBrackets);

                // Initialize the data's description.
                updateDescription();

                // Set the click listener for the editor's action buttons.
                findViewById(R.id.btnCancel).setOnClickListener(new EditDataClickListener(this, 0));
                // The second argument tells the shared EditDataClickListener which button it
                // serves: 0 for Cancel, 1 for OK.
                findViewById(R.id.btnOk).setOnClickListener(new EditDataClickListener(this, 1));

            } else {
                // Both failure paths log the type and config, then close the editor instead of
                // showing an empty screen.
                AppLog.error("Failed loading edited item data (" + dataType + ":" + itemConfig + ")");
                finish();
            }

        } else {
            AppLog.error("Failed loading edited item (" + dataType + ":" + itemConfig + ")");
            finish();
        }

    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode,
                                                 final String[] permissions, final int[] grantResults) {
        // Passes the returned code, the expected code 6, and the list and callback stored by
        // onPermissionsResult to PermissionsHelper.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Notify the PermissionsHelper about the permission result.
        PermissionsHelper.notifyPermissionResult(this, requestCode, 6, pendingPermissions,
                permissionCallback);
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("extra_edited_data_type", dataType);
        // The live editedData is serialized rather than the original itemConfig, so changes made
        // so far survive recreation.
        final String config = editedData.serialize();
        outState.putString("extra_edited_item_config", config);
        AppLog.debug("EditDataActivity.onSaveInstanceState(" + dataType + "," + config + ")");
    }

    @Override
    public final void startActivity(Intent intent) {
        // View intents are not started directly; their data string is opened with
        // AppUtils2.openUrl. All other intents start normally.
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
            final String dataStr = intent.getDataString();
            AppUtils2.openUrl(EditDataActivity.this, dataStr);

        } else {
            super.startActivity(intent);
        }
    }
}
