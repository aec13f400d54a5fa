/*
 * Edits a vibration pattern as a vertical run of segment views in which the vibrate and pause
 * types alternate. The constructor builds one segment per value in the given LongArrayValue,
 * choosing the type from the index. The add button appends a pause and then a vibrate segment. The
 * remove button drops the last two segments, but only while three or more remain. After each click
 * the remove button's visibility is refreshed and the listener is called with null.
 */
package app.ui;

import DorneRio.mainPackage.R;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.data.DataConsumer;
import app.data.LongArrayValue;

/**
 * Editor for a pattern of vibrate and pause sequences.
 */
public final class VibratePatternEditorView extends LinearLayout implements
		View.OnClickListener {

	/**
	 * Listener that is called whenever the view changes.
	 */
	public DataConsumer listener = null;

	/**
	 * (C'stor) Create a new instance of VibratePatternEditorView.
	 */
	public VibratePatternEditorView(final Context context, final LongArrayValue data,
			final DataConsumer listener) {
		super(context);
		inflate(getContext(), R.layout.view_vibrate_pattern_editor, this);
		setOrientation(LinearLayout.VERTICAL);

		// Assigned before the segments are built, because each segment receives this.listener when
		// it is created.
		this.listener = listener;

		if ((data != null) && (data.values != null)) {
			final long[] values = data.values;
			final ViewGroup layoutVibratePatternSegmentsPlaceholder = (LinearLayout) findViewById(R.id.layoutVibratePatternSegmentsPlaceholder);
			// Even indexes become vibrate segments and odd ones pause segments, e.g. values {50,
			// 200, 400} give vibrate 50, pause 200, vibrate 400.
			for (int i = 0; i < values.length; i++) {
				final VibratePatternSegmentView.VibratePatternSegmentType type = (i % 2) == 0 ? 
				VibratePatternSegmentView.VibratePatternSegmentType.Vibrate : VibratePatternSegmentView.VibratePatternSegmentType.Pause;
				layoutVibratePatternSegmentsPlaceholder
						.addView(new VibratePatternSegmentView(getContext(), type, values[i], this.listener));
			}
		}
		// Called after loading so the remove button matches the segment count; with null data no
		// segments are added here.
		updateRemoveButton();

		((ImageButton) findViewById(R.id.btnAddVibratePatternSegment))
				.setOnClickListener(this);

		((ImageButton) findViewById(R.id.btnRemoveVibratePatternSegment))
				.setOnClickListener(this);
	}

	/**
	 * Changes the remove button visibility.
	 */
	public final void updateRemoveButton() {
		final LinearLayout layout = (LinearLayout) findViewById(R.id.layoutVibratePatternSegmentsPlaceholder);
		final ImageButton btn = (ImageButton) findViewById(R.id.btnRemoveVibratePatternSegment);
		// The button is hidden only when exactly one segment exists; any other count, including
		// zero or two, shows it.
		if (layout.getChildCount() == 1) {
			btn.setVisibility(View.GONE);
		} else {
			btn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Handles the add and remove segment buttons.
	 */
	@Override
	public void onClick(final View view) {
		if (view.getId() == R.id.btnAddVibratePatternSegment) {
			final ViewGroup layoutVibratePatternSegmentsPlaceholder = (LinearLayout) findViewById(R.id.layoutVibratePatternSegmentsPlaceholder);
			// Adding a pause and then a vibrate keeps the alternation when the list ends in a
			// vibrate, e.g. v,p,v becomes v,p,v,p,v.
			final VibratePatternSegmentView pause = new VibratePatternSegmentView(getContext(),
					VibratePatternSegmentView.VibratePatternSegmentType.Pause, 100L, listener);
			layoutVibratePatternSegmentsPlaceholder.addView(pause);
			final VibratePatternSegmentView vibrate = new VibratePatternSegmentView(getContext(),
					VibratePatternSegmentView.VibratePatternSegmentType.Vibrate, 300L, listener);
			layoutVibratePatternSegmentsPlaceholder.addView(vibrate);
		} else if (view.getId() == R.id.btnRemoveVibratePatternSegment) {
			final ViewGroup layoutVibratePatternSegmentsPlaceholder = (LinearLayout) findViewById(R.id.layoutVibratePatternSegmentsPlaceholder);
			// Requiring three children keeps at least one segment: five become three, while two
			// are left as they are.
			if (layoutVibratePatternSegmentsPlaceholder.getChildCount() >= 3) {
				layoutVibratePatternSegmentsPlaceholder.removeViews(
						layoutVibratePatternSegmentsPlaceholder.getChildCount() - 2, 2);
			}
		}
		// Runs after either branch and also when nothing was removed, so the listener is called
		// with null on every click.
		updateRemoveButton();
		if (listener != null) {
			listener.visit(null);
		}
	}

}
