/*
 * Lets the user pick a point on a map fragment and, optionally, a proximity radius. onCreate
 * centers the map on coordinates passed in the intent, or starts a LocationAsyncTask when they are
 * missing, and shows the radius field only when the intent carries a radius. Map work goes through
 * getMapAsync with callback objects: moving, animating, click handling set up on resume, and on
 * back the result callback that receives the intent holding the validated radius. The options-menu
 * search box routes queries and suggestions to listener objects bound to this activity.
 */
package ixriNor.mainPackage;

import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.SupportMapFragment;

import app.core.AnalyticsReporter;
import app.core.AppHelpers;
import app.core.AppUtils3;
import app.core.AppLog;


import app.listeners.CameraAnimateCallback;
import app.listeners.LocationAsyncTask;
import app.listeners.LocationMapReadyCallback;
import app.listeners.LocationSearchListener;
import app.listeners.LocationSuggestionListener;
import app.listeners.MapReadyClickListener;
import app.listeners.MultiTextWatcher;
import app.listeners.PickLocationResultCallback;

/**
 * This activity enables the user to search for locations or addresses and select a point on the map.
 */
public class LocationPickerGoogleMapsV2Activity extends BaseActivity {
    /**
     * Set in onCreate from whether the intent has a ProximityRadius extra. It decides both whether
     * the radius field is shown and whether onBackPressed validates and returns a radius.
     */
    public boolean hasProximityRadius;
    public SearchView searchView;

    /**
     * Animate the camera in the map to the given position, using a callback.
     *
     * @param cameraUpdate The camera's new position.
     */
    public final void animateCamera(final CameraUpdate cameraUpdate) {
        // Any failure, including a missing map fragment, is only logged as a warning, whereas
        // moveMapToLocation checks for null instead.
        try {
            final SupportMapFragment mapView = (SupportMapFragment)
                    getSupportFragmentManager().findFragmentById(R.id.fragmentMap);

            mapView.getMapAsync(new CameraAnimateCallback(cameraUpdate));

        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Warning, "Failed animating map camera", e);
        }
    }

    /**
     * Moves the map view to the given location.
     *
     * @param latitude                 The location's latitude.
     * @param longitude                The location's longitude.
     * @param proximityRadiusInMeters  The proximity radius.
     * @param adjustZoom               Whether to adjust the zoom of the map.
     */
    public final void moveMapToLocation(final int latitude, final int longitude,
                                        final float proximityRadiusInMeters, final boolean adjustZoom) {
        // Try to get the map's view.
        final SupportMapFragment mapView = (SupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragmentMap);

        // Without a map fragment, the move is silently skipped.
        if ((mapView != null)) {
            mapView.getMapAsync(new LocationMapReadyCallback(
                    this, latitude, longitude, proximityRadiusInMeters, adjustZoom));
        }
    }

    @Override
    public final void onBackPressed() {
        // Send the resulting location data back to the caller.
        final Intent result = new Intent();

        // Add the proximity radius to the result (if such exists).
        if (hasProximityRadius) {
            final EditText txtProximityRadius = (EditText)
                    findViewById(R.id.txtProximityRadius);

            float proximityRadius;
            try {
                // Text that doesn't parse as a float shows an error and keeps the user on this
                // screen.
                proximityRadius = Float.valueOf(txtProximityRadius.getText().toString());
            } catch (NumberFormatException e) {
                AppHelpers.showErrorFromResource(this, R.string.must_enter_positive_proximity);
                return;
            }

            // The negated comparison rejects NaN, which Float.valueOf accepts from "NaN", along
            // with 0 and negative values. "250" passes and is returned as 250.0.
            if (!(proximityRadius > 0)) {
                AppHelpers.showErrorFromResource(this, R.string.must_enter_positive_proximity);
                return;
            }

            result.putExtra("ProximityRadius", proximityRadius);
        }

        // super.onBackPressed is not called, so this method by itself never closes the activity;
        // the result intent goes to PickLocationResultCallback once the map is ready.
        final SupportMapFragment supportMapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentMap);
        supportMapFragment
                .getMapAsync(new PickLocationResultCallback(this, result));
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the shared application context only if none has been stored yet.
        if (AppContextHolder.appContext == null) {
            AppContextHolder.appContext = getApplicationContext();
        }

        setContentView(R.layout.frm_location_picker_google_maps_v2);

        // Move the map view to the desired GeoPoint.
        int latitude = this.getIntent().getIntExtra("GeoPoint.Latitude",
                Integer.MAX_VALUE);
        int longitude = this.getIntent().getIntExtra("GeoPoint.Longitude",
                Integer.MAX_VALUE);
        // Integer.MAX_VALUE is the default for a missing coordinate, so the map is moved only when
        // both extras are present. The radius defaults to 400 when absent.
        if (Integer.MAX_VALUE != latitude && Integer.MAX_VALUE != longitude) {
            // Get the proximity radius, and move the map view.
            float proximity = this.getIntent().getFloatExtra("ProximityRadius",
                    400.0F);
            moveMapToLocation(latitude, longitude, proximity, true);
        } else {
            final LocationAsyncTask locationAsyncTask =
                    new LocationAsyncTask(this, 0);
            // Without coordinates, a LocationAsyncTask with tag 0 runs instead and the map is not
            // moved here.
            locationAsyncTask.execute(new Void[0]);
        }

        // Get the proximity radius, and display it.
        hasProximityRadius = this.getIntent().hasExtra("ProximityRadius");
        final EditText txtProximityRadius = (EditText) findViewById(R.id.txtProximityRadius);
        if (hasProximityRadius) {
            txtProximityRadius.setText(Float.toString(this.getIntent().
                    getFloatExtra("ProximityRadius", 400.0F)));

            // Edits to the radius field are watched through MultiTextWatcher with tag 0.
            txtProximityRadius.addTextChangedListener(new MultiTextWatcher(LocationPickerGoogleMapsV2Activity.this, 0));

        } else {
            // Both the field and its label are hidden when no radius was passed in.
            txtProximityRadius.setVisibility(View.GONE);
            final TextView lblProximityRadius = (TextView) findViewById(R.id.lblProximityRadius);
            lblProximityRadius.setVisibility(View.GONE);
        }

        setTitle(R.string.location_editor_title);
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater infalter = getMenuInflater();
        infalter.inflate(R.menu.menu_location_picker, menu);

        // Setup the location search box.
        final MenuItem myMenuItem = menu.findItem(R.id.action_search_location);
        searchView = (SearchView) MenuItemCompat.getActionView(myMenuItem);
        // The action view can be null, in which case the menu still appears but without search
        // listeners.
        if (searchView != null) {
            searchView.setQueryHint(getString(R.string.dialog_title_search_location));
            searchView.setOnQueryTextListener(
                    new LocationSearchListener(LocationPickerGoogleMapsV2Activity.this));
            searchView.setOnSuggestionListener(
                    new LocationSuggestionListener(LocationPickerGoogleMapsV2Activity.this));
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onResume() {
        // The current activity is registered before super.onResume and cleared in onStop.
        AppContextHolder.setCurrentActivity(LocationPickerGoogleMapsV2Activity.this);
        super.onResume();

        // Set up the map once it's ready.
        final SupportMapFragment mapView = (SupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragmentMap);
        if (mapView != null) {
            // A new click-handling callback is attached on each resume, once the map is ready.
            mapView.getMapAsync(new MapReadyClickListener(this));
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        AnalyticsReporter.reportActivityStart(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        AnalyticsReporter.reportActivityStop(this);
        AppContextHolder.clearCurrentActivity(LocationPickerGoogleMapsV2Activity.this);
    }
}
