/*
 * Holds the settings of an intent to launch: its type, action, data, category, package, component,
 * MIME type, extras and flags. It builds the editor widget that edits these settings and converts
 * them to and from a stored string. getLabel serialises as the type name, a tab, and the intent's
 * URI from toUri(0), and setValue parses that form back into the fields. buildIntent needs a
 * non-empty action, and validate turns its result plus the extrasAllowed flag into a TriggerInfo.
 */
package app.ui;

import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.URISyntaxException;

import app.automation.ui.CheckedChangeListener;
import app.core.AppLog;
import app.data.ConfigurableItem;
import app.data.TriggerInfo;
import app.listeners.RadioCheckedListener;
import app.tasks.ActionUtils;

public final class LaunchIntentField extends ConfigurableItem {
    public enum IntentType {
        Activity, Broadcast;
    }

    public IntentType intentType = IntentType.Activity;
    public String action = null;
    public String dataUri = null;
    public String category = null;
    public String packageName = null;
    public String componentName = null;
    public String mimeType = null;
    public Bundle extras = null;
    public int flags = 0;

    /**
     * Set from the editor through setExtrasAllowed. When false, validate rejects any intent that
     * carries extras.
     */
    public boolean extrasAllowed;

    @Override
    public final CellLocationHolder createWidget(Context context) {
        LaunchIntentEditorView editorView = new LaunchIntentEditorView(context);
        View.inflate(context, R.layout.view_custom_field_launch_intent, editorView);

        int padding = editorView.getResources().getDimensionPixelSize(R.dimen.padding_medium);
        editorView.setPadding(padding, padding, padding, padding);

        // Attach event handlers
        final TextView txtExpand = (TextView) editorView.findViewById(R.id.txtExpandAdvancedIntentProperties);
        txtExpand.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Mode 1 reaches the default branch of LaunchIntentClickListener, which toggles the
        // advanced section.
        txtExpand.setOnClickListener(new LaunchIntentClickListener(editorView, 1));

        final RadioGroup intentTypeGroup = (RadioGroup) editorView.findViewById(R.id.radioGroupIntentType);
        intentTypeGroup.setOnCheckedChangeListener(new RadioCheckedListener(editorView, 3));

        final EditText actionName = (EditText) editorView.findViewById(R.id.txtLaunchIntentActionName);
        actionName.addTextChangedListener(new RuleFieldTextWatcher(editorView, 0));

        final EditText category = (EditText) editorView.findViewById(R.id.txtLaunchIntentCategory);
        category.addTextChangedListener(new RuleFieldTextWatcher(editorView, 1));

        final EditText data = (EditText) editorView.findViewById(R.id.txtLaunchIntentData);
        data.addTextChangedListener(new RuleFieldTextWatcher(editorView, 2));

        final EditText packageName = (EditText) editorView.findViewById(R.id.txtLaunchIntentPackageName);
        packageName.addTextChangedListener(new RuleFieldTextWatcher(editorView, 3));

        final EditText componentName = (EditText) editorView.findViewById(R.id.txtLaunchIntentComponentName);
        componentName.addTextChangedListener(new RuleFieldTextWatcher(editorView, 4));

        final EditText mimeType = (EditText) editorView.findViewById(R.id.txtLaunchIntentMIMEType);
        mimeType.addTextChangedListener(new RuleFieldTextWatcher(editorView, 5));

        // Attach listeners to flag editing checkboxes
        final CheckedChangeListener flagsListener = new CheckedChangeListener(editorView, 4);
        LinearLayout flagsContainer = (LinearLayout) editorView.findViewById(R.id.layoutLaunchIntentFlags);
        for (int i = 0; i < flagsContainer.getChildCount(); i++) {
            View v = flagsContainer.getChildAt(i);
            if (CheckBox.class.isInstance(v)) {
                CheckBox flagCheckBox = (CheckBox) v;
                try {
                    // The checkbox text must exactly match a field name declared on Intent, for
                    // example FLAG_ACTIVITY_NEW_TASK. Otherwise getDeclaredField throws
                    // NoSuchFieldException.
                    Field flagField = Intent.class.getDeclaredField(flagCheckBox.getText().toString());
                    if (flagField != null) {
                        flagCheckBox.setOnCheckedChangeListener(flagsListener);
                    }
                }
                catch (NoSuchFieldException e) {
                    // Flag not available on this platform: hide its checkbox
                    flagCheckBox.setVisibility(View.GONE);
                }
            }
        }

        final View btnAddExtra = editorView.findViewById(R.id.btnLaunchIntentAddExtra);
        // Mode 0 appends a new extra row.
        btnAddExtra.setOnClickListener(new LaunchIntentClickListener(editorView, 0));

        return editorView;
    }

    @Override
    public final String getLabel() {
        // Stays null when buildIntent returns null, for example when no action is set.
        String label = null;
        Intent intent = this.buildIntent();
        if (intent != null) {
            // Example format: "Broadcast" followed by a tab and the intent URI. setValue accepts
            // only strings that split on tabs into exactly two parts.
            label = this.intentType.name() + "\t" + intent.toUri(0);
            AppLog.verbose("LAUNCH INTENT VALUE: " + label);
        }

        return label;
    }

    @Override
    public final void setValue(String value) {
        if (value != null) {
            String[] chunks = value.split("\t");
            if (chunks.length == 2) {
                try {
                    // valueOf throws for an unknown name, which the generic catch logs. The type
                    // is assigned before the URI is parsed, so a later parse failure still leaves
                    // the new type in place.
                    this.intentType = IntentType.valueOf(chunks[0]);

                    Intent intent = Intent.parseUri(chunks[1], 0);
                    if (intent != null) {
                        this.action = intent.getAction();
                        if (intent.getCategories() != null) {
                            // Only the first category is kept, because the field holds a single
                            // string.
                            this.category = intent.getCategories().iterator().next();
                        }
                        if (intent.getData() != null) {
                            this.dataUri = intent.getDataString();
                        }
                        this.packageName = intent.getPackage();
                        if (intent.getComponent() != null) {
                            this.componentName = intent.getComponent().flattenToString();
                        }
                        this.mimeType = intent.getType();
                        this.extras = intent.getExtras();
                        this.flags = intent.getFlags();
                    }
                }
                catch (URISyntaxException e) {
                    AppLog.log(LogServices.LogSeverity.Error, "Error parsing intent from URI", e);
                }
                catch (Exception e) {
                    ActionUtils.logError("Error parsing launch intent info (", value, ")", e);
                }
            }
        }
    }

    /**
     * Returns null when the action is null or empty, or when any step throws. Data and MIME type
     * are set together through setDataAndType because Android's setData clears the type and
     * setType clears the data.
     */
    public final Intent buildIntent() {
        Intent intent;
        boolean hasAction = false;
        Intent result = null;
        if (this.action != null && this.action.length() > 0) {
            hasAction = true;
        }
        if (hasAction) {
            try {
                intent = new Intent(this.action);
                if (this.dataUri != null && this.dataUri.length() > 0 && this.mimeType != null && this.mimeType.length() > 0) {
                    intent.setDataAndType(Uri.parse(this.dataUri), this.mimeType);
                }
                else if (this.dataUri != null && this.dataUri.length() > 0) {
                    intent.setData(Uri.parse(this.dataUri));
                }
                else if (this.mimeType != null && this.mimeType.length() > 0) {
                    intent.setType(this.mimeType);
                }

                if (this.category != null && this.category.length() > 0) {
                    intent.addCategory(this.category);
                }

                if (this.packageName != null && this.packageName.length() > 0) {
                    intent.setPackage(this.packageName);
                }

                if (this.componentName != null && this.componentName.length() > 0) {
                    // "com.a/.B" becomes com.a plus com.a.B, and "com.a/com.a.B" is used as given.
                    // With no slash, packageName supplies the package: packageName "com.a" with
                    // ".B" gives com.a.B. Without a package, or with more than one slash, no
                    // component is set.
                    String[] componentArgs = this.componentName.split("/");
                    if (componentArgs.length == 1) {
                        if (!TextUtils.isEmpty(this.packageName)) {
                            intent.setComponent(new ComponentName(this.packageName,
                                    this.componentName.startsWith(".") ? this.packageName + this.componentName : this.componentName));
                        }
                    }
                    else if (componentArgs.length == 2) {
                        intent.setComponent(new ComponentName(componentArgs[0],
                                componentArgs[1].startsWith(".") ? componentArgs[0] + componentArgs[1] : componentArgs[1]));
                    }
                }

                if (this.extras != null && this.extras.size() > 0) {
                    intent.putExtras(this.extras);
                }

                // setFlags replaces the whole flag set rather than adding to it. A value of 0
                // leaves the intent's flags alone.
                if (this.flags != 0) {
                    intent.setFlags(this.flags);
                }
            }
            catch (Exception e) {
                AppLog.log(LogServices.LogSeverity.Error, "Error building intent from properties", e);
                // result is still null at this point, so a failure makes the method return null.
                intent = result;
            }
            result = intent;
        }

        return result;
    }

    /**
     * Returns false for a null or blank key or a null value. The bundle is created lazily. It may
     * therefore remain empty after a failed parse, but buildIntent ignores an empty bundle.
     * Numeric types fail on bad text: Integer with "abc" throws NumberFormatException and returns
     * false. Boolean.valueOf never throws, so "yes" is stored as false. A type outside the listed
     * ones stores nothing yet returns true.
     */
    public final boolean putExtra(Class type, String key, String value) {
        boolean success = true;
        if (key == null || key.trim().length() == 0 || value == null) {
            success = false;
        }
        else {
            if (this.extras == null) {
                this.extras = new Bundle();
            }

            try {
                if (String.class.equals(type)) {
                    this.extras.putString(key, value);
                }
                else if (Integer.class.equals(type)) {
                    this.extras.putInt(key, Integer.valueOf(value));
                }
                else if (Boolean.class.equals(type)) {
                    this.extras.putBoolean(key, Boolean.valueOf(value));
                }
                else if (Double.class.equals(type)) {
                    this.extras.putDouble(key, Double.valueOf(value));
                }
                else if (Float.class.equals(type)) {
                    this.extras.putFloat(key, Float.valueOf(value));
                }
                else if (Long.class.equals(type)) {
                    this.extras.putLong(key, Long.valueOf(value));
                }
                else {
                    boolean isShort = Short.class.equals(type);
                    Bundle bundle = this.extras;
                    if (isShort) {
                        bundle.putShort(key, Short.valueOf(value));
                    }
                }
            }
            catch (NumberFormatException e) {
                success = false;
            }
            catch (Exception e) {
                AppLog.log(LogServices.LogSeverity.Warning, "Unexpected error when setting intent extra", e);
                success = false;
            }
        }

        return success;
    }

    public final void setExtrasAllowed(boolean allowed) {
        this.extrasAllowed = allowed;
        // The change is reported through notifyChanged even when the value has not changed.
        this.notifyChanged();
    }

    /**
     * Checks run in order. A trimmed-empty action is rejected first, then an intent that failed to
     * build, then extras present while extrasAllowed is false. Otherwise TriggerInfo.EMPTY is
     * returned. Because the action is trimmed here, a whitespace-only action fails validation even
     * though buildIntent would accept it.
     */
    public final TriggerInfo validate() {
        TriggerInfo triggerInfo;
        boolean hasAction = this.action != null && this.action.trim().length() != 0;
        if (hasAction) {
            Intent intent = this.buildIntent();
            if (intent == null) {
                triggerInfo = new TriggerInfo(R.string.launch_intent_validation_error_invalid_intent, false, false);
            }
            else if (intent.getExtras() == null || intent.getExtras().size() <= 0 || this.extrasAllowed) {
                triggerInfo = TriggerInfo.EMPTY;
            }
            else {
                triggerInfo = new TriggerInfo(R.string.launch_intent_validation_error_invalid_extras, false, false);
            }
        }
        else {
            triggerInfo = new TriggerInfo(R.string.launch_intent_validation_error_no_action_name, false, false);
        }

        return triggerInfo;
    }
}
