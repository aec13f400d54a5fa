package app.automation.ui;

import DorneRio.mainPackage.R;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import app.core.AppLog;
import app.data.SerializableData;
import app.dispatch.GenericHandler;
import app.ui.CachedFieldView;
import app.ui.CalendarEventFilterView;
import app.ui.EditDataFieldsView;
import app.ui.LaunchIntentEditorView;

import ixriNor.mainPackage.UploadRuleActivity;
import ixriNor.mainPackage.UserDetailsActivity;

import java.lang.reflect.Field;

/**
 * Check box listener whose action is selected by the mode it was created with
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final Object target;

    public CheckedChangeListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Mode picks the branch, and target must have the type that branch casts to.
        switch (mode) {
            case 4:
                LaunchIntentEditorView v = (LaunchIntentEditorView)target;
                if (v.rule != null) {
                    try {
                        // The button text must equal the name of a static int field of Intent.
                        CharSequence fieldName = compoundButton.getText();
                        String constantName = fieldName.toString();

                        // Get the value of the static numeric Intent.FLAG_* constant (based on the button's name)
                        Field field = Intent.class.getDeclaredField(constantName);
                        int flag = (int)field.get(null);

                        // Enable / disable the associated flag in the Intent
                        if (isChecked) {
                            v.rule.flags |= flag;
                            v.rule.notifyChanged();
                        } else {
                            v.rule.flags ^= flag;
                            v.rule.notifyChanged();
                        }
                    } catch (Exception ex) {
                        CharSequence fieldName = compoundButton.getText();
                        String errorMessage = "Error handling flag checked change (" +
                            fieldName.toString() + "," + isChecked + ")";
                        AppLog.error(errorMessage, ex);
                    }
                }
                break;

            case 3:
                ((EditDataFieldsView)target).commitChanges();
                break;

            case 2:
                CalendarEventFilterView fv = (CalendarEventFilterView)target;
                if (fv.listener != null) {
                    // The listener is called with null, only to signal that the filter changed.
                    fv.listener.visit(null);
                }
                break;

            case 1:
                ViewGroup layout = ((UserDetailsActivity)target)
                    .findViewById(R.id.layoutDateOfBirth);
                // The date of birth fields show only while the box is checked.
                if (isChecked) {
                    layout.setVisibility(View.VISIBLE);
                } else {
                    layout.setVisibility(View.GONE);
                }
                break;

            case 0:
                RuleViewHolder viewHolder = (RuleViewHolder)target;
                // The position is read when the change happens, so a recycled holder writes to its
                // current row. It must lie inside checkedRules.
                int pos = viewHolder.getAdapterPosition();
                viewHolder.fragment.checkedRules[pos] = isChecked;
                break;

            default:
                CachedFieldView checkedListener = (CachedFieldView)target;
                SerializableData data = (SerializableData)checkedListener.listenerRef.get();
                // The stored flag is the inverse of the box: checked marks the field as not
                // sensitive.
                data.setSensitive(checkedListener.viewModel, !isChecked);
                GenericHandler controller = checkedListener.controller;
                // The description preview is refreshed only when a controller is set.
                if (controller != null) {
                    ((UploadRuleActivity)controller.target).updateDescriptionPreview();
                }
                break;
        }
    }
}
