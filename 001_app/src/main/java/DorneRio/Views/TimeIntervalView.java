package DorneRio.Views;

import DorneRio.BaseClasses.TimeInterval.TimeUnitEnum;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.DataConsumer;
import app.data.TimeInterval;

import app.listeners.MultiTextWatcher;

/**
 * Edits a numeric interval plus a time unit stepped through TimeUnitEnum order.
 */
public class TimeIntervalView extends LinearLayout implements View.OnClickListener {
	public static final int DEFAULT_VALUE = 0;

	/* Currently displayed value */
	public double value;

	/** The currently selected time unit. The default is minutes. */
	public TimeUnitEnum selectedUnit;
	
	/**
	 * A listener for events from this view
	 */
	public DataConsumer listener;

	public TimeIntervalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set before init, because init calls refreshDisplay, which reads selectedUnit. listener
		// is still null, so nothing is notified during construction.
		selectedUnit = TimeUnitEnum.Minutes;
		value = 0;
		listener = null;
		init(context);
	}

	public final void init(Context context) {
		inflate(context, R.layout.view_time_interval, this);
		// The layout editor preview gets no listeners, only the initial display.
		if (!isInEditMode()) {
			// set click listeners for the various buttons
			((ImageButton)findViewById(R.id.btnTimeUnitLeft)).setOnClickListener(this);
			((ImageButton)findViewById(R.id.btnTimeUnitRight)).setOnClickListener(this);
			((TextView)findViewById(R.id.txtTimeUnitNext)).setOnClickListener(this);
			((TextView)findViewById(R.id.txtTimeUnitPrev)).setOnClickListener(this);

			// set text change listener for time interval value
			((EditText)findViewById(R.id.txtTimeValue))
				.addTextChangedListener(new MultiTextWatcher(this, 9));
		}
		
		// Shows the default unit: minutes.
		refreshDisplay();
	}

	/**
	 * Refresh display with current value.
	 */
	public final void refreshDisplay() {
		// Display current time unit
		((TextView)findViewById(R.id.txtTimeUnit)).setText(TimeInterval.getLocalizedUnitName(selectedUnit));

		// Display next and previous time units
		((TextView)findViewById(R.id.txtTimeUnitNext)).setText(
			selectedUnit.ordinal() < TimeUnitEnum.values().length - 1
					? TimeInterval.getLocalizedUnitName(TimeUnitEnum.values()[selectedUnit.ordinal() + 1])
					: "");
		((TextView)findViewById(R.id.txtTimeUnitPrev)).setText(
			selectedUnit.ordinal() > 0
					? TimeInterval.getLocalizedUnitName(TimeUnitEnum.values()[selectedUnit.ordinal() - 1])
					: "");
		
		// let the listener know that the data was modified
		if (null != listener) {
			// The listener gets null on every refresh, including each unit step and the steps that
			// change nothing.
			listener.visit(null);
		}
	}

	@Override
	public final void onClick(View view) {
		// Both ends are clamped. Stepping past the first or last unit keeps the unit but still
		// refreshes and notifies.
		if (R.id.btnTimeUnitLeft == view.getId() || R.id.txtTimeUnitPrev == view.getId()) {
			// move to previous time unit
			selectedUnit = TimeUnitEnum.values()[Math.max(0, selectedUnit.ordinal() - 1)];
		} else if (R.id.btnTimeUnitRight == view.getId() || R.id.txtTimeUnitNext == view.getId()) {
			// move to next time unit
			selectedUnit = TimeUnitEnum.values()[Math.min(TimeUnitEnum.values().length-1, selectedUnit.ordinal() + 1)];
		}
		refreshDisplay();
	}

	/**
	 * This constructor inflates nothing and leaves selectedUnit null, so refreshDisplay must not
	 * be called on such an instance.
	 */
	public TimeIntervalView(Context context) {
		super(context);
	}
}
