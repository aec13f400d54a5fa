/*
 * Holds a location and a timestamp and uses them to ask the behavior service for likely next
 * destinations and point-of-interest weights; it also fetches or creates a prediction model. The
 * two query methods build a REST request from the shared restServiceFactory and the URLs in
 * Settings, parse the JSON items array on HTTP 200, and wrap every failure in a ContextException.
 * The prediction calls store a PredictionModelManager and a listener on the instance and hand this
 * Behavior to a PredictionModelRestAdapter. onPredictionModelReceived reads those same fields, so
 * one of the two prediction calls must run first, and each new call replaces the listener of any
 * earlier one.
 */
package com.intel.context;

import android.content.Context;

import com.intel.common.Settings;
import com.intel.context.behavior.IPredictionListener;
import com.intel.context.behavior.IPredictionOptions;
import com.intel.context.behavior.NextDestination;
import com.intel.context.behavior.PointOfInterest;
import com.intel.context.behavior.PredictionModelManager;
import com.intel.context.behavior.PredictionModelRestAdapter;
import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.context.exception.ContextException;
import com.intel.context.exception.RestException;
import com.intel.internal.communication.IRestService;
import com.intel.internal.communication.IRestServiceFactory;
import com.intel.internal.communication.RestServiceFactory;
import com.intel.internal.communication.ServiceResponse;
import com.intel.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class helps to hold behavior information and make model service calls.
 */

public final class Behavior {
    /**
     * Latitude, longitude and time stay null until set. Both query methods refuse to run while any
     * of the three is null.
     */
    private Double latitude;
    private Double longitude;
    private String time, className = getClass().getName();
    /**
     * Creates the REST service for each query; both constructors set it to a new
     * RestServiceFactory.
     */
    private IRestServiceFactory restServiceFactory;
    /**
     * Replaced on each createPredictionModel or getPredictionModels call and read later by
     * onPredictionModelReceived.
     */
    private PredictionModelManager predictionModelManager;
    private IPredictionListener predictionListener;
    private Context context;

    /**
     * Behavior API constructor
     */
    public Behavior(Context context) {
        this.context = context;
        // restServiceFactory is set by both constructors.
        this.restServiceFactory = new RestServiceFactory();
    }

    /**
     * Behavior API constructor with location and time.
     */
    public Behavior(Context context, Double latitude, Double longitude, String time) {
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
        this.restServiceFactory = new RestServiceFactory();
    }

    /**
     * getLatitude().
     */
    public final Double getLatitude() {
        return latitude;
    }

    /**
     * setLatitude().
     */
    public final void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    /**
     * getLongitude().
     */
    public final Double getLongitude() {
        return longitude;
    }

    /**
     * setLongitude().
     */
    public final void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * getTime().
     */
    public final String getTime() {
        return time;
    }

    /**
     * setTime().
     */
    public final void setTime(String time) {
        this.time = time;
    }

    /**
     * Create Prediction model (service call), working in separated thread.
     */
    public final void createPredictionModel(IPredictionOptions options, IPredictionListener listener) {
        // Manager and listener are stored before the adapter runs, so they are in place when
        // onPredictionModelReceived is called.
        this.predictionModelManager = new PredictionModelManager(this.context, options);
        this.predictionListener = listener;
        PredictionModelRestAdapter predictionModelRestAdapter = new PredictionModelRestAdapter(2, this.restServiceFactory, this.context, this);
        // Only this path sends the options as the request body; getPredictionModels sends none.
        predictionModelRestAdapter.setBodyParams(options);
        predictionModelRestAdapter.execute();

    }

    /**
     * Get Prediction model (local or service call), working in separated thread.
     */
    public final void getPredictionModels(IPredictionOptions options, IPredictionListener listener) {
        this.predictionModelManager = new PredictionModelManager(this.context, options);
        this.predictionListener = listener;
        try {
            // A model stored locally goes to the listener right away with no network call;
            // otherwise the adapter is started to fetch it.
            if (this.predictionModelManager.existsLocally()) {
                listener.onPredictionModelReceived(this.predictionModelManager.getPredictionModel());
            } else {
                PredictionModelRestAdapter predictionModelRestAdapter = new PredictionModelRestAdapter(1, this.restServiceFactory, this.context, this);
                predictionModelRestAdapter.execute();
            }
        } catch (ContextException e) {
            this.predictionListener.onPredictionModelError(new ContextError("Could not receive Prediction model", ErrorCode.BEHAVIOR_API_ERROR));
        } catch (Exception e) {
            this.predictionListener.onPredictionModelError(new ContextError("Internal SDK error", ErrorCode.CONTEXT_SENSING_ERROR));
        }
    }

    /**
     * Save remote Prediction model locally and send back for setting at the request callback.
     */
    public final void onPredictionModelReceived(JSONObject json) {
        // Stores the JSON through the manager, then hands the listener the manager's model rather
        // than the raw JSON. A failure here reaches the listener as BEHAVIOR_API_ERROR.
        try {
            this.predictionModelManager.setPredictionModel(json);
            this.predictionListener.onPredictionModelReceived(this.predictionModelManager.getPredictionModel());
        } catch (ContextException e) {
            this.predictionListener.onPredictionModelError(new ContextError("Could not receive Prediction model", ErrorCode.BEHAVIOR_API_ERROR));
        }
    }

    /**
     * List of next destination.
     */
    public final List<NextDestination> getPossibleNextDestinations() throws ContextException {

        List<NextDestination> nextDestinations = new ArrayList<NextDestination>();

        // Checked before any request is built, so a missing value fails without touching the
        // network.
        if((this.latitude == null || this.longitude == null || this.time == null)){
            throw new ContextException("Invalid parameter. 'latitude', 'longitude' and time are required fields.");
        }

        IRestService restService = this.restServiceFactory.create(Settings.getPlacesUrl());
        restService.addHeader("authorization","");
        // Coordinates are sent as their string form, for example 45.5 becomes "45.5"; time is
        // passed through unchanged as the timestamp parameter.
        restService.addParam("lat", this.latitude.toString());
        restService.addParam("lon", this.longitude.toString());
        restService.addParam("timestamp", this.time);


        try {

            ServiceResponse serviceResponse = restService.executeResponse(1);

            // Only status 200 is parsed. For any other status the response goes to
            // Utils.errorMessage, and if that returns normally the method returns the empty list.
            if(serviceResponse.getResponseCode() == 200){
                JSONArray items = serviceResponse.getJson().getJSONArray("items");

                // Each item needs poi-type, weight, distance-factor and a centroid object with lat
                // and lon. A missing key throws from org.json and falls into the generic catch, so
                // one bad item fails the whole call. An empty items array gives an empty list.
                for(int i = 0; i < items.length(); i++){
                    NextDestination nextDestination = new NextDestination();

                    nextDestination.setPoiType(items.getJSONObject(i).getString("poi-type"));
                    nextDestination.setWeight(items.getJSONObject(i).getDouble("weight"));
                    nextDestination.setDistanceFactor(items.getJSONObject(i).getDouble("distance-factor"));

                    JSONObject object = items.getJSONObject(i).getJSONObject("centroid");

                    nextDestination.setLon(object.getDouble("lon"));
                    nextDestination.setLat(object.getDouble("lat"));

                    nextDestinations.add(nextDestination);
                }

            }
            else{
                Utils.errorMessage(serviceResponse);
            }

        } catch (RestException e) {
            throw new ContextException(e);
        } catch (Exception e) {
            throw new ContextException("Error trying to get the list of possible next destinations.", e);
        }

        return nextDestinations;
    }

    /**
     * List weights and point of interest types
     */
    public final List<PointOfInterest> getPointOfInterestWeights() throws ContextException {

        List<PointOfInterest> pointsOfInterest = new ArrayList<PointOfInterest>();

        if((this.latitude == null || this.longitude == null || this.time == null)){
            throw new ContextException("Invalid parameter. 'latitude', 'longitude' and time are required fields.");
        }

        IRestService restService = this.restServiceFactory.create(Settings.getPoiWeightsUrl());
        restService.addHeader("authorization","");
        restService.addParam("lat", this.latitude.toString());
        restService.addParam("lon", this.longitude.toString());
        restService.addParam("timestamp", this.time);

        try {
            ServiceResponse serviceResponse = restService.executeResponse(1);

            // Same flow as getPossibleNextDestinations but against the poi-weights URL. Each item
            // needs a weight and an attributes object holding cuisine and price, and any missing
            // key fails the whole call.
            if(serviceResponse.getResponseCode() == 200){
                JSONArray items = serviceResponse.getJson().getJSONArray("items");

                for(int i = 0; i < items.length(); i++){
                    PointOfInterest pointOfInterest = new PointOfInterest();

                    pointOfInterest.setWeight(items.getJSONObject(i).getDouble("weight"));

                    JSONObject attributes = items.getJSONObject(i).getJSONObject("attributes");			

                    pointOfInterest.setCuisine(attributes.getString("cuisine"));
                    pointOfInterest.setPrice(attributes.getDouble("price"));

                    pointsOfInterest.add(pointOfInterest);
                }
            }
            else{
                Utils.errorMessage(serviceResponse);
            }
        } catch (RestException e) {
            throw new ContextException(e);
        } catch (Exception e) {
            throw new ContextException("Error trying to get point of interest weights.", e);
        }

        return pointsOfInterest;
    }
}
