/*
 * Compound view for editing a location field. It inflates its layout, keeps references to its
 * panels, and opens a location picker activity when either the set button or the edit button is
 * clicked. The current LocationValue is sent to the picker as extras, and the result is routed
 * through an ActivityResultHandler registered with ActivityResultHelper. setLocation stores a new
 * value, shows its coordinates and radius text, and starts a DataLoaderTask for it.
 */
package DorneRio.Views;

import DorneRio.mainPackage.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.automation.ui.ActivityResultHandler;
import app.automation.ui.DataLoaderTask;

import app.data.DataConsumer;
import app.data.LocationValue;

import app.requests.ActivityResultHelper;

import app.core.AppHelpers;
import app.core.GisServices;

public class LocationFieldView extends LinearLayout implements View.OnClickListener {

	public LinearLayout dataFieldHeader;
	public RelativeLayout simpleLocationEditor;
	public ImageButton setLocationButton;
	public FrameLayout mapLocationEditor;
	public ImageView staticMap;
	public ImageButton editLocationButton;
	/**
	 * Value being edited; the attribute constructor starts it as a new LocationValue, and
	 * setLocation may replace it with null.
	 */
	public LocationValue location;
	public DataConsumer listener;
	public ProgressBar staticMapProgress;

	/**
	 * This constructor neither inflates the layout nor calls init, so the child-view fields and
	 * location stay null.
	 */
	public LocationFieldView(Context context) {
		super(context);
	}
	
	/**
	 * Only this constructor creates the default location and calls init, so child views exist
	 * after it.
	 */
	public LocationFieldView(Context context, AttributeSet attrs) {
		super(context, attrs);
		location = new LocationValue();
		listener = null;
		init(context);
	}
	
	public final void init(Context context) {
		inflate(context, R.layout.view_edit_data_field_location, this);

		// Keep references for the various panels
		dataFieldHeader = (LinearLayout)findViewById(R.id.layoutDataFieldHeader);
		TextView title = (TextView)findViewById(R.id.lblFieldTitle);
		TextView description = (TextView)findViewById(R.id.lblFieldDescription);
		simpleLocationEditor = (RelativeLayout)findViewById(R.id.layoutLocationEditorSimple);
		TextView locationCoordinates = (TextView)findViewById(R.id.txtLocationCoordinates);
		TextView proximityDistance = (TextView)findViewById(R.id.txtLocationProximityRadius);
		setLocationButton =	(ImageButton)findViewById(R.id.btnSetLocation);
		mapLocationEditor = (FrameLayout)findViewById(R.id.layoutLocationEditorWithMapDisplay);
		staticMap = (ImageView)findViewById(R.id.imgStaticMap);
		editLocationButton = (ImageButton)findViewById(R.id.btnEditLocation);
		staticMapProgress = (ProgressBar)findViewById(R.id.pgbLoadStaticMap);
		
		// Configure events for edit buttons
		editLocationButton.setOnClickListener(this);
		setLocationButton.setOnClickListener(this);
	}

	// Handle click on the set/edit location buttons:
	// open the location picker for the user to input location coordinates.
	@Override
	public final void onClick(View view) {
		if (R.id.btnSetLocation == view.getId() || R.id.btnEditLocation == view.getId()) {
			// Find the location picker activity (if available)
			Class LocationPickerActivity = GisServices.getLocationPickerClass(getContext());
			// Without a picker activity available, the click does nothing.
			if (null == LocationPickerActivity) {
				return;
			}

			// Start the location picker with the current location (if any)
			Intent intent = new Intent(getContext(), LocationPickerActivity);
			// With no location, no extras are sent; with one, the radius is always sent, and
			// coordinates only when the location is defined.
			if (null != location) {
				intent.putExtra("ProximityRadius", location.radius);
				if (!location.isUndefined()) {
					// Degrees are sent as integer millionths, truncated by the cast; for example,
					// 12.5 becomes 12500000.
					intent.putExtra("GeoPoint.Latitude", (int)(location.latitude * 1E6));
					intent.putExtra("GeoPoint.Longitude", (int)(location.longitude * 1E6));
				}
			}
			// The id returned for the registered handler is the request code passed to
			// startActivityForResult; the view's context must be an Activity for the cast to
			// succeed.
			int requestId = ActivityResultHelper.addHandler(new ActivityResultHandler(this, 12));
			((Activity)getContext()).startActivityForResult(intent, requestId);
		}
	}

	public final void setLocation(LocationValue value) {
		this.location = value;
		final TextView locationCoordinates = (TextView)findViewById(R.id.txtLocationCoordinates);
		final TextView proximityDistance = (TextView)findViewById(R.id.txtLocationProximityRadius);
		if (null != this.location) {
			locationCoordinates.setText(this.location.getDisplayString());
			// The radius is formatted through a string resource rather than concatenated.
			proximityDistance.setText(AppHelpers.getFormattedString(R.string.proximity_radius_value, this.location.radius));
		} else {
			locationCoordinates.setText("");
			proximityDistance.setText("");
		}
		// The loader task runs for the new value even when it is null.
		new DataLoaderTask(this, 2).execute(value);
	}
}
