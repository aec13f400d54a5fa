/*
 * Click handler for the weather filter view. Kind 0 opens a URL taken from a string resource in
 * the owner's activity. Any other kind launches a location picker for a result: the current
 * coordinates come from the tag on the coordinates label, and the result goes to a handler
 * registered with ActivityResultHelper, whose returned id serves as the request code.
 */
package app.ui;

import DorneRio.mainPackage.R;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.automation.ui.ActivityResultHandler;
import app.core.AppHelpers;
import app.core.AppUtils2;
import app.core.GisServices;
import app.data.LocationValue;
import app.requests.ActivityResultHelper;

public final class ClickListener implements View.OnClickListener {


	public final int kind;
	public final WeatherFilterView owner;

	@Override
	public void onClick(View view) {
		switch (this.kind) {
			case 0 -> this.onOpenNooly(view);
			default -> this.onSelectLocation(view);
		}
	}

	private void onOpenNooly(View view) {
		try {
			// Any exception, including a context that is not an Activity, is caught and ignored,
			// so a failed open has no visible effect.
			String url = AppHelpers.getStringResource(R.string.powered_by_nooly_url);
			AppUtils2.openUrl((Activity) owner.getContext(), url);
		} catch (Exception e) {
		}
	}

	private void onSelectLocation(View view) {
		final WeatherFilterView weather = owner;
		final Class locationPickerClass = GisServices.getLocationPickerClass(weather.getContext());
		// When no picker class is available, the click does nothing.
		if (null != locationPickerClass) {
			Intent pickerIntent = new Intent(weather.getContext(), locationPickerClass);
			TextView coordsLabel = (TextView) weather.findViewById(R.id.txtLocationCoordinates);

			LocationValue tag = (LocationValue) coordsLabel.getTag();
			// Coordinates are sent only when the tag holds a defined location; otherwise the
			// picker starts without them.
			if (null != tag && !tag.isUndefined()) {
				// Degrees are scaled to millionths and truncated to int, so 12.5 becomes 12500000.
				final int latitudeE6 = (int) (tag.latitude * 1E06);
				pickerIntent.putExtra("GeoPoint.Latitude", latitudeE6);
				final int longitudeE6 = (int) (tag.longitude * 1E06);
				pickerIntent.putExtra("GeoPoint.Longitude", longitudeE6);
			}

			// The handler is registered before the activity is started so its id can be passed as
			// the request code, and it wraps this listener.
			final int locationRequestId = ActivityResultHelper.addHandler(new ActivityResultHandler(this, 13));
			// This cast requires the view's context to be an Activity.
			final Activity activity = (Activity) weather.getContext();
			activity.startActivityForResult(pickerIntent, locationRequestId);
		}
	}

	public ClickListener(WeatherFilterView owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

}
