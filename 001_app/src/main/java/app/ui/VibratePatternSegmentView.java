/*
 * A table row for one segment of a vibrate pattern. It shows the duration as text, a Vibrate or
 * Pause label, and a seek bar set from the duration. Seek bar changes go to MultiSeekBarListener
 * kind 2, and the DataConsumer listener is kept on the row.
 */
package app.ui;

import DorneRio.mainPackage.R;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import app.core.AppHelpers;
import app.data.DataConsumer;
import app.listeners.MultiSeekBarListener;

public final class VibratePatternSegmentView extends TableRow
{
    public long duration;
    public DataConsumer listener = null;

    public enum VibratePatternSegmentType {
        Vibrate, Pause;
    }

    public VibratePatternSegmentView(Context context, VibratePatternSegmentView.VibratePatternSegmentType type, long duration,
            DataConsumer listener)
    {
        super(context);
        View.inflate(getContext(), R.layout.view_vibrate_pattern_segment_editor, this);
        this.duration = duration;

        // Set description
        TextView txtValuePatternDesc = (TextView) findViewById(R.id.txtValuePatternDesc);
        txtValuePatternDesc.setText(AppHelpers.getFormattedString(
                R.string.vibrate_pattern_segment_duration, Long.valueOf(this.duration)));

        // Set type
        TextView txtValuePatternType = (TextView) findViewById(R.id.txtValuePatternType);
        // A null type sets neither label, leaving the type text as inflated.
        if (VibratePatternSegmentView.VibratePatternSegmentType.Vibrate == type)
        {
            txtValuePatternType.setText(R.string.vibrate_pattern_segment_type_vibrate);
        }
        else if (VibratePatternSegmentView.VibratePatternSegmentType.Pause == type)
        {
            txtValuePatternType.setText(R.string.vibrate_pattern_segment_type_pause);
        }

        // Set value
        SeekBar seekValuePatternValue = (SeekBar) findViewById(R.id.seekValuePatternValue);
        // Progress counts hundreds minus one with integer division: 500 gives 4, 100 gives 0 and
        // 250 gives 1, so the bar moves in steps of 100.
        seekValuePatternValue.setProgress((int) ((this.duration / 100) - 1));
        // The seek bar listener is attached after setProgress so that setting the initial value
        // does not reach it, and the DataConsumer listener is assigned last.
        seekValuePatternValue.setOnSeekBarChangeListener(
                new MultiSeekBarListener(this, 2));

        this.listener = listener;
    }
}
