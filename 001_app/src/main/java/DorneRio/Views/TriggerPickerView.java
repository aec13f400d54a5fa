package DorneRio.Views;

import DorneRio.mainPackage.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixriNor.mainPackage.TriggerPickerActivity;

import app.automation.ui.ActivityResultHandler;

import app.data.Trigger;
import app.data.TriggerInfo;

import app.requests.ActivityResultHelper;

import app.core.AppHelpers;

/**
 * A compound trigger configuration control.
 * The contained elements are generic, and not specific to any trigger type.
 * The currently selected trigger can be passed via setTrigger().
 */
public class TriggerPickerView extends LinearLayout implements View.OnClickListener {
	// properties
	public int titleId; // resource id for trigger-config dialog title string
	
	// internal state
	public Trigger trigger; // currently configured trigger
	
	/**
	 * setTrigger(null) shows the "not selected" error state until a real trigger is set.
	 */
	public TriggerPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		inflate(context, R.layout.view_trigger_picker, this);
		
		// register onClick listener for the various buttons
		((ImageButton)findViewById(R.id.btnConfigureCancelDelayedExecutionTrigger)).setOnClickListener(this);
		
		setTrigger(null);
	}
	
	/**
	 * Configure this view with the specified trigger.
	 */
	public final void setTrigger(Trigger trigger) {
		this.trigger = trigger;
		
		// get reference to view's main display
		TextView triggerDescriptionView = (TextView)findViewById(R.id.txtTriggerDesc);

		// The error color stays unless a branch below replaces it. Unsupported, descriptor-less
		// and unconfigured triggers keep it.
		int textColorId = R.color.trigger_action_validation_error;
		if (null == trigger) {
			// currently {@ code trigger} is null, which indicates invalid/
			// incomplete configuration of this trigger. The user has to
			// first select/configure a delayed execution trigger so that
			// it will be valid
			triggerDescriptionView.setText(AppHelpers.getStringResource(R.string.trigger_picker_error_trigger_not_selected));
			// This branch does not touch the compound drawable, so any earlier icon remains.
			triggerDescriptionView.setTextColor(getResources().getColor(R.color.trigger_action_validation_error));
		} else {
			// set trigger title
			String description = trigger.getDisplayName();
			int iconId;
			
			// Disabled triggers show their own icon in normal color and skip all data checks.
			if (trigger.isEnabled()) {
				// The selected trigger has its data object. Now check if
				// data object is valid (supported, not missing required permissions, etc.)
				if (null != trigger.data) {
					TriggerInfo info = trigger.data.getDescriptor();
					if (null == info) {
						// somehow trigger-data has no descriptor (probably some implementation error)
						iconId = R.drawable.ic_validation_error_small;
						description = AppHelpers.getStringResource(R.string.internal_validation_error);
					} else {
						if (!info.supported) {
							// trigger is not supported
							iconId = R.drawable.ic_validation_error_small;
							description = info.label;
						} else {
							// trigger is supported. Now check permissions.
							if (info.required) {
								// Permission issue: show a warning
								trigger.data.clearSensitiveFields();
								textColorId = R.color.trigger_action_validation_warning;
								iconId = R.drawable.ic_validation_warning_small;
							} else {
								// trigger is supported (permissions are available)
								iconId = trigger.getSmallIconResId();
								trigger.data.clearSensitiveFields();
								textColorId = R.color.trigger_action_validation_normal;
							}
						}
					}
				} else {
					// this trigger is not configured!
					// re-configuration is required
					description = AppHelpers.getStringResource(R.string.cancel_delayed_execution_by_trigger_not_configured);
					iconId = R.drawable.ic_validation_error_small;
				}
			} else {
				iconId = trigger.getSmallIconResId();
				textColorId = R.color.trigger_action_validation_normal;
			}

			triggerDescriptionView.setText(description);
			
			// set compound-drawable for trigger icon
			triggerDescriptionView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(iconId), null, null, null);
			// The dimension is truncated to whole pixels.
			triggerDescriptionView.setCompoundDrawablePadding(
				(int)getResources().getDimension(R.dimen.trigger_action_desc_icon_padding));
			
			triggerDescriptionView.setTextColor(getResources().getColor(textColorId));
		}
	}
	
	@Override
	public final void onClick(View view) {
		// A configuration of trigger is requested.

		// find the TriggerPicker activity
		Intent configureTrigger = new Intent(getContext(), TriggerPickerActivity.class);
		// titleId is 0 unless a caller sets it before the click.
		configureTrigger.putExtra("extra_title_id", titleId);

		// set result handler
		int requestCode = ActivityResultHelper.addHandler(
 			new ActivityResultHandler(this, 15));

		// serialize current trigger configuration (if any) and pass it to
		// the trigger-selection activity
		if (null != trigger) {
			// Sent as a JSON string. When no trigger is set, the extra is absent.
			configureTrigger.putExtra("trigger_data", trigger.toJson().toString());
		}

		// start trigger selection activity
		((Activity)getContext()).startActivityForResult(configureTrigger, requestCode);
	}
}
