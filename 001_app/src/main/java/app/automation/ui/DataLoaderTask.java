/*
 * Runs one of three background jobs chosen by taskType and hands the result to a UI target. Type 0
 * loads the rules-market user for the stored email into a RulesMarketFragment header. Type 1
 * downloads unlock-feature costs, stores the raw JSON as a preference and passes the parsed table
 * to a DispatchHandler. Any other type builds a static-map URL for a location, optionally
 * outlining its radius, and loads the image from a file cache or the network into a
 * LocationFieldView. onPreExecute prepares the target, doInBackground does the network and file
 * work off the main thread, and onPostExecute updates views or dispatches to the activity. The
 * target must have the type its stage casts it to.
 */
package app.automation.ui;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Services.LogServices;
import DorneRio.Views.LocationFieldView;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.view.View;

import app.core.AppUtils;
import app.core.AppLog;
import app.core.PointsManager;
import app.core.RulesMarketServices;
import app.data.LocationValue;
import app.market.UserJsonWrapper;
import app.tasks2.DispatchTask;
import ixriNor.fragments.RulesMarketFragment;
import ixriNor.mainPackage.UnlockFeaturesActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import geo.PolylineEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;


public final class DataLoaderTask extends AsyncTask {

    // 0: rules market user header, 1: unlock features cost, otherwise: static map of a location
    public final int taskType;
    /**
     * Its runtime type depends on taskType: RulesMarketFragment for 0, DispatchHandler for 1,
     * LocationFieldView otherwise. Any other type fails the casts below.
     */
    public final Object target;

    public DataLoaderTask(Object target, int taskType) {
        this.taskType = taskType;
        this.target = target;
    }

    /**
     * Names the file after the URL's hashCode inside the view context's cache directory, so the
     * same URL (same location and radius) always reads and writes the same file.
     */
    public File cacheFile(String url) {
        return new File(((LocationFieldView) target).getContext().getCacheDir(), "map_" + url.hashCode());
    }

    @Override
    public final Object doInBackground(Object[] params) {
        switch (taskType) {
            case 0: {
                // The stored email is read again here; without one no request is made and
                // onPostExecute gets null, leaving the header as onPreExecute set it.
                String email = RulesMarketServices.getUserEmail(((RulesMarketFragment) target).getContext());
                return email != null ? RulesMarketServices.fetchUserDetails(email, false) : null;
            }
            case 1: {
                Thread.currentThread().setName("GetUnlockFeaturesPointsAsyncTask");
                try {
                    // A null response or any exception, including a missing FeaturesCost array,
                    // ends in a null result, which onPostExecute only logs.
                    JSONObject response = AppUtils.webGetJsonSafe("UnlockFeatures", "getFeaturesCost", 0, 0);
                    if (response != null) {
                        JSONArray featuresCost = response.getJSONArray("FeaturesCost");
                        Context context = AppContextHolder.appContext;
                        // The raw JSON array is stored only when an application context is
                        // available; parsing and returning still happen without it.
                        if (context != null) {
                            AppUtils.setPref(context, "SettingsCollection", context.getString(R.string.cache_features_cost),
                                    featuresCost.toString());
                        }
                        return PointsManager.parseFeatureCosts(featuresCost);
                    }
                } catch (Exception e) {
                    AppLog.log(LogServices.LogSeverity.Error, "Error getting features cost from server", e);
                }
                return null;
            }
            default: {
                // Only the first LocationValue argument is used, and an empty argument array fails
                // at index 0.
                LocationValue[] locations = (LocationValue[]) params;
                String pathPoints = "";
                Location location = locations[0].toLocation("");
                LocationValue selectedLocation = locations[0];
                int radius;
                // A disabled location, or a radius under 1 m after truncation to int, gets no
                // circle, only the marker.
                if (selectedLocation.enabled) {
                    radius = (int) selectedLocation.radius;
                } else {
                    radius = 0;
                }

                if (radius > 0) {
                    // Points of a circle around the location, every 10 degrees of bearing
                    ArrayList<LatLng> path = new ArrayList<>();
                    // Spherical destination-point formula with an Earth radius of 6371 km. The
                    // radius in meters becomes an angular distance in radians: for example, 500 m
                    // gives 500 / 1000 / 6371 ≈ 0.0000785.
                    double latRad = location.getLatitude() * Math.PI / 180.0;
                    double lngRad = location.getLongitude() * Math.PI / 180.0;
                    double angularDistance = radius / 1000.0 / 6371.0;
                    double sinLatCosDist = Math.cos(angularDistance) * Math.sin(latRad);
                    double cosLatSinDist = Math.sin(angularDistance) * Math.cos(latRad);
                    // Bearings 0, 10, …, 360 give 37 points, and the last repeats the first so the
                    // outline is closed.
                    for (int bearingDeg = 0; bearingDeg < 361; bearingDeg += 10) {
                        double bearing = bearingDeg * Math.PI / 180.0;
                        double pointLat = Math.asin(Math.cos(bearing) * cosLatSinDist + sinLatCosDist);
                        double y = Math.cos(latRad) * (Math.sin(angularDistance) * Math.sin(bearing));
                        double x = Math.cos(angularDistance) - Math.sin(pointLat) * Math.sin(latRad);
                        double pointLng = (Math.atan2(y, x) + lngRad) * 180.0 / Math.PI;
                        path.add(new LatLng(pointLat * 180.0 / Math.PI, pointLng));
                    }

                    if (path.size() > 0) {
                        // Encode the circle as a Google Maps encoded polyline
                        StringBuffer encoded = new StringBuffer();
                        long lastLat = 0L;
                        long lastLng = 0L;
                        for (LatLng point : path) {
                            // Each coordinate is rounded to 1e-5 degrees and encoded as the
                            // difference from the previous point, the first one relative to 0. For
                            // example, latitude 32.08 becomes 3208000, and a next point at
                            // 32.08449 adds a delta of 449.
                            long lat = Math.round(point.latitude * 100000.0);
                            long lng = Math.round(point.longitude * 100000.0);
                            PolylineEncoder.encodeValue(lat - lastLat, encoded);
                            PolylineEncoder.encodeValue(lng - lastLng, encoded);
                            lastLat = lat;
                            lastLng = lng;
                        }
                        // %7C is the URL-encoded '|' that separates the path style options and the
                        // encoded points.
                        pathPoints = "&path=color:0x0000ffff%7Cweight:1%7Cfillcolor:0x0000ff80%7Cenc:"
                                + encoded.toString();
                    }
                }

                // The marker sits at the exact location; any change of location or radius changes
                // the URL and therefore the cache file name.
                String url = "https://maps.googleapis.com/maps/api/staticmap?size=640x320&markers=color:red%7C"
                        + location.getLatitude() + "," + location.getLongitude() + pathPoints
                        + "&key=YOUR_MAPS_API_KEY";

                // Check if photo in local cache
                File cached = cacheFile(url);
                Bitmap fetched = null;
                Bitmap result;
                // A cached file that exists but does not decode yields null and is fetched again
                // like a missing one.
                if (cached.exists()) {
                    result = BitmapFactory.decodeFile(cached.getAbsolutePath());
                } else {
                    result = null;
                }

                // Update from server if missing from cache
                if (result == null) {
                    try {
                        // getContent's result is cast to InputStream; any other content type lands
                        // in the catch below with a null bitmap.
                        InputStream in = (InputStream) FirebasePerfUrlConnection.getContent(new URL(url));

                        // Convert input stream to bitmap
                        fetched = BitmapFactory.decodeStream(in);
                        in.close();

                        // Save bitmap to local cache
                        if (fetched != null) {
                            // Saves the image as PNG, for which the quality value 100 has no
                            // effect, so the next request for this URL is served from the file.
                            OutputStream out = new FileOutputStream(cacheFile(url));
                            fetched.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.close();
                        }
                    } catch (Exception ex) {
                        AppLog.log(LogServices.LogSeverity.Error, "Error handling static map bitmap from url", ex);
                    }
                    // If decoding worked but saving failed, the decoded bitmap is still returned,
                    // because fetched was assigned before the write.
                    result = fetched;
                }
                return result;
            }
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        switch (taskType) {
            case 0: {
                UserJsonWrapper user = (UserJsonWrapper) result;
                if (user != null) {
                    RulesMarketFragment fragment = (RulesMarketFragment) target;
                    // A fragment without a context is no longer attached, so its header is left
                    // alone.
                    if (fragment.getContext() != null) {
                        String email = user.getEmail();
                        String nickname = user.getNickname();
                        int score = user.getScore();
                        // Replaces the email-only header from onPreExecute with the fetched score,
                        // email and nickname.
                        fragment.headerView.setAccountInfo(score, email, nickname);
                        fragment.headerView.setVisibility(View.VISIBLE);
                    }
                }
                return;
            }
            case 1: {
                Hashtable featuresCost = (Hashtable) result;
                super.onPostExecute(featuresCost);
                DispatchHandler callback = (DispatchHandler) target;
                if (callback != null) {
                    AppLog.debug("Unlock feature cost callback executed {" + featuresCost + "}");
                    if (featuresCost != null) {
                        // The handler's target must be an UnlockFeaturesActivity. The cost table
                        // is delivered through a DispatchTask tagged 10 on that activity's UI
                        // thread, and a failed cast or dispatch is only logged.
                        try {
                            AppLog.debug("getPointsFromServerTask.setUnlockedFeaturesPoints(A"
                                    + Thread.currentThread().getId() + ")");
                            ((UnlockFeaturesActivity) callback.target).runOnUiThread(
                                    new DispatchTask(callback, featuresCost, 10, false));
                        } catch (Exception e) {
                            AppLog.debug("getPointsFromServerTask.setUnlockedFeaturesPoints(D"
                                    + Thread.currentThread().getId() + ")");
                            AppLog.log(LogServices.LogSeverity.Error, "Error setting points of unlocked service", e);
                        }
                    }
                }
                return;
            }
            default: {
                Bitmap bitmap = (Bitmap) result;
                LocationFieldView view = (LocationFieldView) target;
                // The progress indicator is hidden in every outcome; a bitmap switches to the map
                // editor and null falls back to the simple editor.
                view.staticMapProgress.setVisibility(View.GONE);
                if (bitmap != null) {
                    view.staticMap.setImageBitmap(bitmap);
                    view.simpleLocationEditor.setVisibility(View.GONE);
                    view.mapLocationEditor.setVisibility(View.VISIBLE);
                } else {
                    AppLog.log(LogServices.LogSeverity.Warning,
                            "Failed getting static map bitmap. show simple editor");
                    view.simpleLocationEditor.setVisibility(View.VISIBLE);
                    view.mapLocationEditor.setVisibility(View.GONE);
                }
                return;
            }
        }
    }

    @Override
    public void onPreExecute() {
        switch (taskType) {
            case 0: {
                RulesMarketFragment fragment = (RulesMarketFragment) target;
                // The header is hidden first, then shown with the stored email and a score of -1
                // until onPostExecute fills in the fetched details; with no stored email it stays
                // hidden.
                fragment.headerView.setVisibility(View.GONE);
                String email = RulesMarketServices.getUserEmail(fragment.getContext());
                if (email != null) {
                    fragment.headerView.setAccountInfo(-1, email, null);
                    fragment.headerView.setVisibility(View.VISIBLE);
                }
                return;
            }
            // Only taskType 2 shows the map progress here, while onPostExecute hides it for every
            // type other than 0 and 1.
            case 2:
                ((LocationFieldView) target).staticMapProgress.setVisibility(View.VISIBLE);
                return;
            default:
                super.onPreExecute();
                return;
        }
    }

    /**
     * Sets up the unlock-costs job by fixing taskType to 1 with the handler as target.
     */
    public DataLoaderTask(DispatchHandler callback) {
        taskType = 1;
        this.target = callback;
    }
}
