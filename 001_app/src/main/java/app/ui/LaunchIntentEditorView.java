/*
 * Editor view that fills its form from a LaunchIntentField and keeps that field as the edited
 * rule. setLocation selects the intent type radio, copies the text properties and adds one
 * ExtraRowView per stored extra. It then checks the flag boxes whose Intent constants are set in
 * the rule's flags, and expands the advanced section when anything beyond the action was filled.
 * allExtrasValid is shared with the extra rows' name watcher, which calls it after each edit to
 * decide whether extras are allowed on the rule.
 */
package app.ui;

import DorneRio.mainPackage.R;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import app.core.AppLog;
import app.data.ConfigurableItem;

import java.lang.reflect.Field;
import java.util.Set;

public final class LaunchIntentEditorView extends LinearLayout implements CellLocationHolder, IntentEditorHost, LaunchExtrasEditor {
    public LaunchIntentField rule;

    @Override
    public final ConfigurableItem getLocation() {
        return this.rule;
    }

    @Override
    public final void setLocation(ConfigurableItem item) {
        this.rule = (LaunchIntentField) item;
        boolean needToShowAdvancedProperties = false;

        // An intent type other than Activity or Broadcast leaves both radios as the layout sets
        // them.
        if (LaunchIntentField.IntentType.Activity == this.rule.intentType) {
            ((RadioButton) this.findViewById(R.id.radioIntentTypeActivity)).setChecked(true);
        } else if (LaunchIntentField.IntentType.Broadcast == this.rule.intentType) {
            ((RadioButton) this.findViewById(R.id.radioIntentTypeBroadcast)).setChecked(true);
        }

        // populate view with existing values, if such exist
        if (null != this.rule.action) {
            ((EditText) this.findViewById(R.id.txtLaunchIntentActionName)).setText(this.rule.action);
        }
        // The action name alone does not expand the advanced section; each other non-null property
        // does.
        if (null != this.rule.category) {
            ((EditText) this.findViewById(R.id.txtLaunchIntentCategory)).setText(this.rule.category);
            needToShowAdvancedProperties = true;
        }
        if (null != this.rule.dataUri) {
            ((EditText) this.findViewById(R.id.txtLaunchIntentData)).setText(this.rule.dataUri);
            needToShowAdvancedProperties = true;
        }
        if (null != this.rule.mimeType) {
            ((EditText) this.findViewById(R.id.txtLaunchIntentMIMEType)).setText(this.rule.mimeType);
            needToShowAdvancedProperties = true;
        }
        if (null != this.rule.packageName) {
            ((EditText) this.findViewById(R.id.txtLaunchIntentPackageName)).setText(this.rule.packageName);
            needToShowAdvancedProperties = true;
        }
        if (null != this.rule.componentName) {
            ((EditText) this.findViewById(R.id.txtLaunchIntentComponentName)).setText(this.rule.componentName);
            needToShowAdvancedProperties = true;
        }

        // insert extras fields, if such exists
        if (null != this.rule.extras) {
            // Each stored extra becomes a new row with its name, type and value filled in.
            Set<String> extrasSet = this.rule.extras.keySet();
            if (null != extrasSet) {
                for (String extraName : extrasSet) {
                    Object extraValue = this.rule.extras.get(extraName);

                    ExtraRowView newExtraView = new ExtraRowView(this.getContext(), this, this);
                    ((EditText) newExtraView.findViewById(R.id.txtExtraName)).setText(extraName);

                    // select the spinner entry matching the value's type
                    Spinner typeSpinner = (Spinner) newExtraView.findViewById(R.id.spinExtraType);
                    // The spinner entries are short class names. A value of class
                    // java.lang.Integer matches the entry whose text is Integer, since java.lang.
                    // plus Integer equals the full name. The first match is selected.
                    String typeName = extraValue.getClass().getName();
                    AppLog.debug("getPositionOfType (" + typeName + ")");
                    int typePosition = -1;
                    for (int j = 0; j < typeSpinner.getAdapter().getCount(); j++) {
                        if (("java.lang." + typeSpinner.getAdapter().getItem(j).toString()).equals(typeName)) {
                            typePosition = j;
                            break;
                        }
                    }
                    typeSpinner.setSelection(typePosition);

                    // insert it
                    ((EditText) newExtraView.findViewById(R.id.txtExtraValue)).setText(extraValue.toString());

                    // Rows built from the stored Bundle are marked valid directly, and their
                    // background is refreshed to match.
                    newExtraView.valid = true;
                    newExtraView.updateBackground();
                    ((LinearLayout) findViewById(R.id.layoutLaunchIntentExtras)).addView(newExtraView);
                }
            }
            needToShowAdvancedProperties = true;
        }

        // double check if all extras are valid
        this.rule.setExtrasAllowed(this.allExtrasValid());

        // if intent flags are defined
        if (0 != this.rule.flags) {
            // iterate over flags
            LinearLayout layout = (LinearLayout) this.findViewById(R.id.layoutLaunchIntentFlags);
            // Flag checkboxes are matched by their label, which must be the exact name of a static
            // int field declared on Intent. This loop runs only when flags is non-zero, so with
            // zero flags every box keeps its layout state.
            for (int i = 0; i < layout.getChildCount(); i++) {

                // see if this is a checkbox
                if (CheckBox.class.isInstance(layout.getChildAt(i))) {
                    CheckBox box = (CheckBox) layout.getChildAt(i);
                    try {

                        // this is the field, according to text
                        Field constantField = Intent.class.getDeclaredField(box.getText().toString());
                        if (null != constantField) {
                            // The field is static, so get is called with a null instance. For
                            // example, with a flag value of 0x10 and rule flags of 0x30, 0x30 &
                            // 0x10 is 0x10, so the box is checked; with flags of 0x20 the result
                            // is 0 and the box is unchecked.
                            int value = (Integer) constantField.get(null);

                            // checked when all bits of this flag are set
                            box.setChecked(value == (this.rule.flags & value));
                        }
                    } catch (NoSuchFieldException e) {
                        // A label that names no field on Intent hides its checkbox instead of
                        // failing the whole load.
                        box.setVisibility(View.GONE);
                    } catch (Exception e) {
                        AppLog.error("Error populating intent flag (" + box.getText().toString() + ")", e);
                    }
                }
            }
            needToShowAdvancedProperties = true;
        }

        // if to display
        if (needToShowAdvancedProperties) {

            // get the subview, expand and show it
            View layout = this.findViewById(R.id.layoutIntentAdvancedProperties);
            ((TextView) this.findViewById(R.id.txtExpandAdvancedIntentProperties)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.collapse_details_vertical, 0);
            // The expand indicator switches to the collapse drawable so it matches the now-visible
            // section.
            layout.setVisibility(View.VISIBLE);
        }
    }

    // validate extra
    // return TRUE if ALL EXTRAS are valid
    public final boolean allExtrasValid() {
        // Returns true when there are no rows. Every child of the extras layout must be a
        // ExtraRowView, or the cast throws.
        LinearLayout extrasLayout = (LinearLayout) this.findViewById(R.id.layoutLaunchIntentExtras);
        for (int i = 0; i < extrasLayout.getChildCount(); i++) {
            ExtraRowView extra = (ExtraRowView) extrasLayout.getChildAt(i);
            // Returns at the first invalid row without looking at the rest.
            if (!extra.valid) return false;
        }
        return true;
    }

    public LaunchIntentEditorView(Context context) {
        super(context);
    }
}
