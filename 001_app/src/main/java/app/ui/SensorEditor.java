/*
 * Edits a sensor trigger. The constructor fills the spinners, the trigger time field and the
 * sensitivity bar from a SensorTrigger, and restores a recorded or manual sensor state. Picking a
 * sensor type rebuilds the state options, and picking a state shows either the record panel or
 * generated manual value fields. The record button registers this view for sensor events; the
 * first event fills the values label and stops listening. Changes are reported through
 * notifyListener, which does nothing until the constructor's last line assigns the listener.
 */
package app.ui;

import DorneRio.mainPackage.R;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.collections.CustomSensorLov;
import app.collections.SensorLov;
import app.core.AppHelpers;
import app.core.AppUtils3;
import app.data.DataConsumer;
import app.data.ListOfValues;
import app.data.SensorDescriptor;
import app.data.SensorTrigger;
import app.listeners.MultiSeekBarListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public final class SensorEditor extends LinearLayout implements AdapterView.OnItemSelectedListener, View.OnClickListener, SensorEventListener {
	public final Spinner typeSpinner;
	public final Spinner stateSpinner;
	public final Spinner samplingSpinner;
	public final SeekBar sensitivityBar;
	public final EditText triggerTimeField;
	/**
	 * Maps the descriptions shown in the type spinner back to Integer sensor types; every lookup
	 * of the selected type goes through this adapter.
	 */
	public final SensorLov typeAdapter = new SensorLov(1);
	public final TextView stateLabel;
	/**
	 * Set while the constructor restores a saved state, so the type spinner's callback does not
	 * rebuild the state options over the restored choice. It is cleared on the next state-spinner
	 * callback.
	 */
	public boolean suppressTypeSelect = false;
	/**
	 * True from a record click until the first sensor event or detachment, and it decides whether
	 * this view must be unregistered from the SensorManager.
	 */
	public boolean recording = false;
	/**
	 * Holds the last readings, with index i for sensor field i; formatValues adds to it, so the
	 * list must exist before that call.
	 */
	public ArrayList recordedValues;
	/**
	 * EditTexts built by setManualVisible, in the same order as the sensor's value fields.
	 */
	public ArrayList manualValueInputs;
	/**
	 * Keeps the first state-spinner callback from rebuilding panels the constructor has just
	 * filled, since rebuilding the manual panel would reset its fields to "0".
	 */
	public boolean suppressStateSelect = false;
	public TextView valuesView = null;
	public DataConsumer listener = null;

	public SensorEditor(Context context, SensorTrigger sensorTrigger, ChangeForwarder listener) {
		super(context);
		inflate(context, R.layout.view_sensor_editor, this);

		int i;
		TextView label = (TextView) findViewById(R.id.lblSensorType);
		this.stateLabel = (TextView) findViewById(R.id.lblSensorState);
		this.typeSpinner = (Spinner) findViewById(R.id.spinSensorType);
		AppUtils3.populateSpinner(getContext(), label.getText().toString(), this.typeAdapter, this.typeSpinner, null);
		this.stateSpinner = (Spinner) findViewById(R.id.spinSensorState);
		// Without a saved type, neither the type nor the state is preselected.
		if (sensorTrigger.sensorType != null) {
			HashMap descriptors = SensorDescriptor.sensors;
			ListOfValues sensorLov = new SensorLov(1);
			String sensorDesc = sensorLov.describe(sensorTrigger.sensorType);
			AppUtils3.selectSpinnerItem(this.typeSpinner, sensorDesc);

			if (sensorTrigger.state != null) {
				this.suppressTypeSelect = true;
				// State options depend on the sensor type, so they are built from the saved type
				// before the saved state name is selected.
				ListOfValues stateLov = new CustomSensorLov(sensorTrigger.sensorType);
				AppUtils3.populateSpinner(getContext(), this.stateLabel.getText().toString(), stateLov, this.stateSpinner, null);
				AppUtils3.selectSpinnerItem(this.stateSpinner, sensorTrigger.state.getDisplayName());
			}
		}
		this.typeSpinner.setOnItemSelectedListener(this);
		this.stateSpinner.setOnItemSelectedListener(this);
		label = (TextView) findViewById(R.id.lblSensorSamplingRate);
		ListOfValues samplingRates = new SensorLov(0);
		this.samplingSpinner = (Spinner) findViewById(R.id.spinSensorSamplingRate);
		AppUtils3.populateSpinner(getContext(), label.getText().toString(), samplingRates, this.samplingSpinner, this);
		AppUtils3.selectSpinnerItem(this.samplingSpinner, samplingRates.describe(sensorTrigger.samplingRate));
		this.triggerTimeField = (EditText) findViewById(R.id.txtTimeToSetSensorTrigger);
		this.triggerTimeField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// Double.toString shows a time of 2 as "2.0".
		this.triggerTimeField.setText(Double.toString(sensorTrigger.time));
		TextWatcher useWatcher = new FieldTextWatcher(this, 0);
		this.triggerTimeField.addTextChangedListener(useWatcher);
		this.sensitivityBar = (SeekBar) findViewById(R.id.seekSensorSensitivity);
		// Sensitivity runs from 0 to 30, and the saved value is used as the progress directly.
		this.sensitivityBar.setMax(30);
		this.sensitivityBar.setProgress(sensorTrigger.sensitivity);
		this.sensitivityBar.setOnSeekBarChangeListener(new MultiSeekBarListener(this, 1));
		ImageButton button = (ImageButton) findViewById(R.id.btnRecordSensorState);
		button.setOnClickListener(this);
		this.valuesView = (TextView) findViewById(R.id.lblSensorValues);
		this.valuesView.setText("");
		if (sensorTrigger.state != null) {
			// compareTo returning 0 means the saved state name exactly equals the record label.
			if (sensorTrigger.state.stateName.compareTo(CustomSensorLov.recordLabel) == 0) {
				this.suppressStateSelect = true;
				this.recordedValues = new ArrayList();
				if (sensorTrigger.sensorType != null) {
					// This relies on the list created just above, because formatValues adds each
					// value to it.
					String text = this.formatValues(sensorTrigger.state.values, sensorTrigger.sensorType.intValue());
					this.valuesView.setText(text);
				}
				this.setRecordVisible(true);
			} else if (sensorTrigger.state.stateName.compareTo(CustomSensorLov.manualLabel) == 0) {
				this.suppressStateSelect = true;
				// setManualVisible builds one field per value of the type currently selected in
				// the spinner, so the saved type must already be selected.
				this.setRecordVisible(false);
				this.setManualVisible(true);
				float[] values = sensorTrigger.state.values;
				// Fills field i with saved value i; 9.81f shows as "9.81".
				for (i = 0; i < values.length; i++) {
					EditText inputField = (EditText) this.manualValueInputs.get(i);
					inputField.setText(Float.toString(values[i]));
				}
			}
		}
		// Assigned last, so any notifyListener call made while the constructor runs finds null and
		// does nothing.
		this.listener = listener;
	}

	/**
	 * Stops at the shorter of values.length and the descriptor's samplingRate, and stores each
	 * value in recordedValues at its index. For example, {0.1234f, 9.8f} with two fields gives
	 * "[0.12] " plus the first field's description, a newline, then "[9.80] " plus the second
	 * field's description.
	 */
	public final String formatValues(float[] values, int sensorType) {
		String result = "";
		DecimalFormat format = new DecimalFormat("0.00");
		SensorDescriptor sensorDescriptior = SensorDescriptor.getByType(sensorType);
		for (int i = 0; i < values.length && i < sensorDescriptior.samplingRate; i++) {
			this.recordedValues.add(i, values[i]);
			// Newlines go only between lines, never after the last one.
			if (result.length() > 0) result += "\n";
			String rowTitle = "[" + format.format(values[i]) + "] " +
					SensorDescriptor.getFieldDescription(sensorType, i);
			result += rowTitle;
		}
		return result;
	}

	public final void notifyListener() {
		if (this.listener != null) this.listener.visit(null);
	}

	/**
	 * Showing the panel rebuilds it from scratch: old rows and inputs are dropped and each new
	 * field starts at "0", so typed values are lost.
	 */
	public final void setManualVisible(boolean manualVisible) {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layoutManualSensorState);
		if (manualVisible) {
			linearLayout.setVisibility(View.VISIBLE);
			// Uses the same id as the panel above, so the rows are added directly into the panel.
			LinearLayout valuesLayout = (LinearLayout) findViewById(R.id.layoutManualSensorState);
			valuesLayout.removeAllViews();
			if (this.manualValueInputs != null) this.manualValueInputs.clear();
			else this.manualValueInputs = new ArrayList();
			String selectedSensorDesc = this.typeSpinner.getSelectedItem().toString();
			// The number of fields comes from the type currently selected in the spinner, not from
			// the trigger.
			Integer sensorType = (Integer) this.typeAdapter.getValueForDescription(selectedSensorDesc);
			SensorDescriptor sensorDescriptor = SensorDescriptor.getByType(sensorType);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			// one label and one numeric field per sensor value
			for (int i = 0; i < sensorDescriptor.samplingRate; i++) {
				TextView label = new TextView(this.getContext());
				String labelText = SensorDescriptor.getFieldDescription(sensorDescriptor.sensorType, i);
				label.setText(labelText);
				label.setLayoutParams(layoutParams);
				EditText editText = new EditText(this.getContext());
				// Only sensors marked sensitive accept negative input.
				if (sensorDescriptor.sensitive) editText.setInputType(InputType.TYPE_CLASS_NUMBER |
						InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
				else editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				editText.setLayoutParams(layoutParams);
				editText.setText("0");
				TextWatcher watcher = new FieldTextWatcher(this, 1);
				editText.addTextChangedListener(watcher);
				this.manualValueInputs.add(i, editText);
				valuesLayout.addView(label);
				valuesLayout.addView(editText);
			}
		} else {
			linearLayout.setVisibility(View.GONE);
		}
	}

	public final void setRecordVisible(boolean recordVisible) {
		RelativeLayout recordLayout = (RelativeLayout) findViewById(R.id.layoutRecordSensorState);
		if (recordVisible) {
			recordLayout.setVisibility(View.VISIBLE);
		} else {
			recordLayout.setVisibility(View.GONE);
		}
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void onItemSelected(AdapterView parent, View view, int pos, long id) {
		Spinner spinner = (Spinner) parent;
		// Sampling-rate selections match neither branch but still reach notifyListener below.
		if (R.id.spinSensorType == spinner.getId()) {
			if (!this.suppressTypeSelect) {
				String selectedSensorDesc = parent.getSelectedItem().toString();
				Integer sensorType = (Integer) this.typeAdapter.getValueForDescription(selectedSensorDesc);
				// A new type makes the old state options and shown readings stale, so both are
				// reset.
				ListOfValues stateAdapter = new CustomSensorLov(sensorType);
				AppUtils3.populateSpinner(this.getContext(), this.stateLabel.getText().toString(), stateAdapter, this.stateSpinner, null);
				this.valuesView.setText("");
			}
		} else if (R.id.spinSensorState == spinner.getId()) {
			if (!this.suppressStateSelect) {
				String selectedText = parent.getSelectedItem().toString();
				if (CustomSensorLov.getRecordLabel().compareTo(selectedText) == 0) {
					this.setRecordVisible(true);
				} else {
					this.setRecordVisible(false);
				}
				if (CustomSensorLov.getManualLabel().compareTo(selectedText) == 0) {
					this.setManualVisible(true);
				} else {
					this.setManualVisible(false);
				}
			}
			// Both flags are cleared on every state-spinner callback, so suppression covers only
			// one such callback; suppressTypeSelect is cleared here rather than in the type
			// branch.
			this.suppressStateSelect = false;
			this.suppressTypeSelect = false;
		}
		this.notifyListener();
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	@Override
	public void onClick(View view) {
		if (R.id.btnRecordSensorState == view.getId()) {
			String selectedSensorDesc = this.typeSpinner.getSelectedItem().toString();
			Integer sensorType = (Integer) this.typeAdapter.getValueForDescription(selectedSensorDesc);
			// If the device lacks this sensor, the click does nothing and recording stays false.
			Sensor sensor = SensorDescriptor.findSensor(sensorType);
			if (sensor != null) {
				Context appContext = this.getContext().getApplicationContext();
				SensorManager sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
				// Registered through the application context's SensorManager, which is the same
				// one used to unregister.
				sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
				this.recording = true;
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops listening if the view is removed before a reading arrives.
		if (this.recording) {
			this.recording = false;
			Context appContext = this.getContext().getApplicationContext();
			SensorManager sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// only the first reading after a record request is kept
		if (this.recording) {
			this.recording = false;
			Context appContext = this.getContext().getApplicationContext();
			SensorManager sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
			sensorManager.unregisterListener(this);
			// Earlier readings are cleared because formatValues adds the new ones from index 0.
			if (this.recordedValues != null) this.recordedValues.clear();
			else this.recordedValues = new ArrayList();
			// Formatted using the type of the sensor that sent the event.
			String formatted = this.formatValues(event.values, event.sensor.getType());
			this.valuesView.setText(formatted);
			this.notifyListener();
			AppHelpers.showToast(this.getContext(), R.string.sensor_state_recorded);
		}
	}

}
