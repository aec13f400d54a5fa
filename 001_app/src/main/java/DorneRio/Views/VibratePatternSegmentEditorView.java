/*
 * One table row of a vibrate-pattern editor, where a seek bar sets the length of a single vibrate
 * or pause segment. Seek bar progress p maps to a duration of (p + 1) × 100, and the constructor
 * applies the reverse mapping to the initial value. Each change updates the duration text and
 * calls the SegmentChangeListener's onSegmentChanged with null.
 */
package DorneRio.Views;

import DorneRio.BaseClasses.DorneRioUtils;
import DorneRio.BaseClasses.SegmentChangeListener;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

public class VibratePatternSegmentEditorView extends TableRow {
	private SegmentChangeListener listener = null;
	
	private long duration;
	
	public VibratePatternSegmentEditorView(Context context, VibratePatternSegmentType type, long initialDuration, SegmentChangeListener changeListener) {
		super(context);
		
		TableRow.inflate(getContext(), R.layout.view_vibrate_pattern_segment_editor, this);
		
		duration = initialDuration;
		updateDurationText();
		
    	TextView txtSegmentType = (TextView)findViewById(R.id.txtValuePatternType);    	
    	if( VibratePatternSegmentType.Vibrate == type )
    	    txtSegmentType.setText(R.string.vibrate_pattern_segment_type_vibrate);
    	else if( VibratePatternSegmentType.Pause == type )
    	    txtSegmentType.setText(R.string.vibrate_pattern_segment_type_pause);

    	SeekBar seekValuePatternValue = (SeekBar)findViewById(R.id.seekValuePatternValue);
    	// The reverse of the progress mapping: 1500 gives progress 14.
    	seekValuePatternValue.setProgress( (int)((duration / 100) - 1) );
    	// The progress is set before this listener is attached, so the initial value does not call
    	// onSegmentChanged.
    	seekValuePatternValue.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {	
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 0 gives 100 and progress 14 gives 1500, so durations move in steps of
				// 100.
				duration = (long) ( (1 + progress) * 100 );
				
				updateDurationText();
				
				if( listener != null )
				    listener.onSegmentChanged(null);
			}
		});
    	
    	listener = changeListener;
	}
	
	private void updateDurationText() {
		TextView txtValuePatternDesc = (TextView)findViewById(R.id.txtValuePatternDesc);
		
		txtValuePatternDesc.setText(
			DorneRioUtils.getFormattedString(
				R.string.vibrate_pattern_segment_duration, duration)
			);
	}
	public long getDuration() {
		return duration;
	}

	public enum VibratePatternSegmentType {
	    Vibrate, Pause;
	}
}
