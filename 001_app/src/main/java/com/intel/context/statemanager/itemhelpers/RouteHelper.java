/*
 * Converts Route items to and from a single JSON layout. origin and destination are required, each
 * with a location of lat and lon plus a datetime. routeAlgorithm, the avoid and preferred
 * road-type lists, zoom, measurement, alt, trafficAware and viaPoints are optional. toJson
 * delegates to getHistoricalValue. fromJson wraps its input as a value object and delegates to
 * fromHistorical. Enum fields are written with toString and read back with valueOf, so the two
 * directions agree as long as toString yields the constant name.
 */
package com.intel.context.statemanager.itemhelpers;

import com.intel.context.item.Item;
import com.intel.context.item.historical.Route;
import com.intel.context.item.historical.Route.MeasureSystem;
import com.intel.context.item.historical.Route.RoadType;
import com.intel.context.item.historical.Route.RouteAlgorithm;
import com.intel.context.item.historical.common.Point;
import com.intel.context.item.historical.route.Milestone;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper for Route
 */
public final class RouteHelper extends BaseHelper {

    /**
     * Method is filling Route item based on json object.
     * 
     * @param item
     * @param json
     */
    public static void fromJson(Item item, String json) {
        // The raw object is wrapped under value so fromHistorical can read it. The text is
        // concatenated without validation, so malformed input fails later as an
        // IllegalArgumentException.
        fromHistorical(item, "{\"value\":" + json + "}");
    }

    /**
     * Method is creating json based on Route item.
     * 
     * @param item
     * @return Json
     */
    public static String toJson(Item item) {
        // For routes, the state JSON and the historical value are the same text.
        return getHistoricalValue(item);
    }

    @SuppressWarnings("deprecation")
    public static String getHistoricalValue(Item item) {
        // The cast is unchecked, so a non-Route item throws ClassCastException here and through
        // toJson.
        Route route_ = (Route) item;
        JSONObject route = new JSONObject();
        try {
            // A missing origin, or one whose lat or lon is exactly 0, is rejected before anything
            // is written. For example, (0, 2.35) throws, while (48.85, 2.35) passes.
            if (route_.getOrigin() == null || route_.getOrigin().getLocation().getLat() == 0
                    || route_.getOrigin().getLocation().getLon() == 0) {
                throw new IllegalArgumentException("Not all mandatory attributes has been filled.");
            }
            JSONObject origin = new JSONObject();
            if (route_.getOrigin() != null) {
                JSONObject location = new JSONObject();
                location.put("lat", route_.getOrigin().getLocation().getLat());
                location.put("lon", route_.getOrigin().getLocation().getLon());
                origin.put("location", location);
                // datetime is written as the Milestone returns it. fromHistorical reads it back
                // with getString.
                origin.put("datetime", route_.getOrigin().getDatetime());
                route.put("origin", origin);
            }
            // Destination follows the same rule as origin. Because origin is already in the JSON
            // object when this throws, no partial output escapes: the exception replaces the
            // return value.
            if (route_.getDestination() == null || route_.getDestination().getLocation().getLat() == 0
                    || route_.getDestination().getLocation().getLon() == 0) {
                throw new IllegalArgumentException("Not all mandatory attributes has been filled.");
            }
            JSONObject destination = new JSONObject();
            if (route_.getDestination() != null) {
                JSONObject location = new JSONObject();
                location.put("lat", route_.getDestination().getLocation().getLat());
                location.put("lon", route_.getDestination().getLocation().getLon());
                destination.put("location", location);
                destination.put("datetime", route_.getDestination().getDatetime());
                route.put("destination", destination);
            }

            if (route_.getRouteAlgorithm() != null) {
                route.put("routeAlgorithm", route_.getRouteAlgorithm().toString());
            }

            // getAvoid, getPreferred and getViaPoints are used without null tests, so the item
            // must hold non-null lists. Empty lists are left out of the output.
            if (route_.getAvoid().size() != 0) {
                JSONArray avoidJsonArray = new JSONArray();
                Iterator<RoadType> avoidIterator = route_.getAvoid().iterator();
                while (avoidIterator.hasNext()) {
                    avoidJsonArray.put((avoidIterator.next()).toString());

                }
                route.put("avoid", avoidJsonArray);
            }

            // zoom is always written, whereas fromHistorical sets it only when the key is present.
            route.put("zoom", route_.getZoom());

            if (route_.getPreferred().size() != 0) {
                JSONArray preferredJsonArray = new JSONArray();
                Iterator<RoadType> preferredIterator = route_.getPreferred().iterator();
                while (preferredIterator.hasNext()) {
                    preferredJsonArray.put(preferredIterator.next().toString());
                }
                route.put("preferred", preferredJsonArray);
            }

            if (route_.getMeasurement() != null) {
                route.put("measurement", route_.getMeasurement().toString());
            }

            // alt and trafficAware are object values, so null means absent and the key is omitted.
            if (route_.getAlt() != null) {
                route.put("alt", route_.getAlt());
            }

            if (route_.isTrafficAware() != null) {
                route.put("trafficAware", route_.isTrafficAware());
            }

            // Each via point is written as an object with lat and lon, the same shape used for
            // origin and destination locations.
            if (route_.getViaPoints().size() != 0) {
                JSONArray viaPointsJsonArray = new JSONArray();
                Iterator<Point> viaPointsIterator = route_.getViaPoints().iterator();
                while (viaPointsIterator.hasNext()) {
                    Point point = viaPointsIterator.next();
                    JSONObject viaPoint = new JSONObject();
                    viaPoint.put("lat", point.getLat());
                    viaPoint.put("lon", point.getLon());
                    viaPointsJsonArray.put(viaPoint);
                }
                route.put("viaPoints", viaPointsJsonArray);
            }

        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        return route.toString();
    }

    /**
     * Method returns only required extension for creating a json for historical
     * query
     * 
     * @param item
     * @return extension
     */
    public static String getHistoricalExtension(Item item) {
        // Returns null: routes carry everything in the value part.
        return null;
    }

    /**
     * Reads the route from a record whose fields sit under a top-level value object, in the layout
     * that getHistoricalValue writes.
     */
    @SuppressWarnings("deprecation")
    public static void fromHistorical(Item item, String json) {
        if (!(item instanceof Route)) {
            throw new IllegalArgumentException("Wrong type of item: " + item.getClass().getSimpleName());
        }
        JSONObject jsonObject = null;
        JSONObject routeObject = null;
        Route item_ = (Route) item;

        try {
            String time;
            jsonObject = new JSONObject(json);
            // Origin and destination, each with location, lat, lon and datetime, are mandatory.
            // Origin is set on the item before destination is read, so a failing destination
            // leaves the new origin in place.
            routeObject = jsonObject.getJSONObject("value");
            JSONObject origin = routeObject.getJSONObject("origin");
            JSONObject location = origin.getJSONObject("location");
            time = origin.getString("datetime");
            item_.setOrigin(new Milestone(time,
                    new Point(location.getDouble("lat"), location.getDouble("lon"))));
            JSONObject destination = routeObject.getJSONObject("destination");
            location = destination.getJSONObject("location");
            time = destination.getString("datetime");
            item_.setDestination(new Milestone(time, 
                    new Point(location.getDouble("lat"), location.getDouble("lon"))));
            if (routeObject.has("routeAlgorithm")) {
                // valueOf throws IllegalArgumentException for an unknown name. That exception
                // bypasses the JSONException handler but still reaches the caller with the same
                // type.
                item_.setRouteAlgorithm(RouteAlgorithm.valueOf(routeObject.getString("routeAlgorithm")));
            }

            if (routeObject.has("avoid")) {
                JSONArray avoidJsonArray = routeObject.getJSONArray("avoid");
                List<RoadType> avoidList = new ArrayList<RoadType>();
                // Each list is built from scratch and replaces the item's list. An empty array
                // sets an empty list, and any unknown road-type name aborts the whole call.
                for (int i = 0; i < avoidJsonArray.length(); i++) {
                    avoidList.add(RoadType.valueOf(avoidJsonArray.getString(i)));
                }
                item_.setAvoid(avoidList);
            }

            if (routeObject.has("zoom")) {
                item_.setZoom(routeObject.getInt("zoom"));
            }

            if (routeObject.has("preferred")) {
                JSONArray avoidJsonArray = routeObject.getJSONArray("preferred");
                List<RoadType> preferredList = new ArrayList<RoadType>();
                for (int i = 0; i < avoidJsonArray.length(); i++) {
                    preferredList.add(RoadType.valueOf(avoidJsonArray.getString(i)));
                }
                item_.setPreferred(preferredList);
            }

            if (routeObject.has("measurement")) {
                item_.setMeasurement(MeasureSystem.valueOf(routeObject.getString("measurement")));
            }

            if (routeObject.has("alt")) {
                item_.setAlt(routeObject.getString("alt"));
            }

            if (routeObject.has("trafficAware")) {
                // getBoolean also accepts the strings true and false, ignoring case; other values
                // throw JSONException.
                boolean b = routeObject.getBoolean("trafficAware");
                item_.isTrafficAware(Boolean.valueOf(b));
            }

            if (routeObject.has("viaPoints")) {
                JSONArray viaPointsJsonArray = routeObject.getJSONArray("viaPoints");
                List<Point> viaPointsList = new ArrayList<Point>();
                for (int i = 0; i < viaPointsJsonArray.length(); i++) {
                    // Every via point must be an object with numeric lat and lon, or the whole
                    // list is not set.
                    JSONObject route = viaPointsJsonArray.getJSONObject(i);
                    viaPointsList.add(new Point(route.getDouble("lat"), route.getDouble("lon")));
                }
                item_.setViaPoints(viaPointsList);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }
}
