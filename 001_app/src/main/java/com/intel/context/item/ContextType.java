/*
 * Defines the catalogue of context types. Each public static constant pairs a URN identifier with
 * a short name, the Item subclass that holds its data, and flags for state and cloud items. values
 * and getValueOf find the constants by reflecting over the class's public fields, so a constant is
 * seen only if it is declared public. getValueOf maps a URN to its constant and, for an unknown
 * URN, falls back to a new Custom-backed type. getInstance then builds an empty item of that
 * type's class. No setters exist, so a type's values are fixed once constructed.
 */
package com.intel.context.item;

import android.util.Log;

import com.intel.context.behavior.PredictionModel;
import com.intel.context.item.cloud.Date;
import com.intel.context.item.cloud.Geographic;
import com.intel.context.item.cloud.NearbyRestaurants;
import com.intel.context.item.cloud.Place;
import com.intel.context.item.cloud.TimeZone;
import com.intel.context.item.cloud.Traffic;
import com.intel.context.item.cloud.Weather;
import com.intel.context.item.historical.Private;
import com.intel.context.item.historical.Route;
import com.intel.context.item.historical.Search;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

/**
 * Token for a URN/Identifier and a shortname associated ContextType.
 */
public final class ContextType {

    /**
     * The URN that getValueOf matches exactly and that toString and getIdentifier return; the item
     * classes report the same string from getContextType.
     */
    private String mIdentifier;

    /**
     * getValueOf never compares against the short name, so looking up "rating" yields a new custom
     * type rather than RATING.
     */
    private String mShortName;

    /**
     * The class that getInstance instantiates; the raw Class type accepts any class, although
     * getInstance casts the result to Item.
     */
    private Class mItemClass;

    /**
     * True for most constants and for every fallback type made by getValueOf; false only for
     * SEARCH, ROUTE, PRIVATE, PANZOOMTILT and PREDICTION.
     */
    private boolean mIsStateItem;

    /**
     * True for the eight types PLACE, GEOGRAPHIC, TIMEZONE, NEARBY_RESTAURANTS, WEATHER, TRAFFIC,
     * DATE and PREDICTION; false for the rest and for fallback custom types.
     */
    private boolean mIsCloudItem;

    /**
     * values and getValueOf pick up each public static ContextType constant through getFields, so
     * a new constant needs no registration elsewhere; it must stay public, because getFields skips
     * non-public fields.
     */
    public static final ContextType SEARCH =
            new ContextType("urn:x-intel:context:type:search", "search", Search.class, false, false);

    public static final ContextType ROUTE =
            new ContextType("urn:x-intel:context:type:location:route", "route", Route.class, false, false);

    public final static ContextType APPS =
            new ContextType("urn:x-intel:context:type:device:applications", "apps",
                    AppsRunning.class, true, false);

    public final static ContextType DEVICE_INFORMATION =
            new ContextType("urn:x-intel:context:type:device:information",
                    "device_information", DeviceInformation.class, true, false);

    public final static ContextType PLACE =
            new ContextType("urn:x-intel:context:type:location:place", "place",
                    Place.class, true, true);

    public final static ContextType GEOGRAPHIC =
            new ContextType("urn:x-intel:context:type:location:geographic",
                    "geographic", Geographic.class, true, true);

    public final static ContextType TIMEZONE =
            new ContextType("urn:x-intel:context:type:datetime:timezone",
                    "timezone", TimeZone.class, true, true);

    public final static ContextType NEARBY_RESTAURANTS =
            new ContextType("urn:x-intel:context:type:location:nearby:restaurants",
                    "nearby_restaurants", NearbyRestaurants.class, true, true);

    public final static ContextType LOCATION_VISITS =
            new ContextType("urn:x-intel:context:type:location:checkin:v1",
                    "location_visits", LocationVisit.class, true, false);

    public final static ContextType RATING =
            new ContextType("urn:x-intel:context:type:rating",
                    "rating", Rating.class, true, false);

    public final static ContextType PRIVATE =
            new ContextType("urn:x-intel:context:type:developer-private",
                    "private", Private.class, false, false);

    public final static ContextType LOCATION =
            new ContextType("urn:x-intel:context:type:location:current",
                    "current_location", LocationCurrent.class, true, false);

    public final static ContextType CALL =
            new ContextType("urn:x-intel:context:type:device:telephony:call",
                    "call", Call.class, true, false);

    public final static ContextType BATTERY =
            new ContextType("urn:x-intel:context:type:device:battery",
                    "battery", Battery.class, true, false);

    public final static ContextType MUSIC =
            new ContextType("urn:x-intel:context:type:media:audio",
                    "music", Music.class, true, false);

    public final static ContextType CONTACTS =
            new ContextType("urn:x-intel:context:type:device:contacts",
                    "contacts", ContactsList.class, true, false);

    public final static ContextType CALENDAR =
            new ContextType("urn:x-intel:context:type:device:calendar",
                    "calendar", Calendar.class, true, false);

    public final static ContextType NETWORK =
            new ContextType("urn:x-intel:context:type:device:network",
                    "network", Network.class, true, false);

    public final static ContextType INSTALLED_APPS =
            new ContextType("urn:x-intel:context:type:device:installedapplications",
                    "installed_apps", AppsInstalled.class, true, false);

    public final static ContextType ACTIVITY_RECOGNITION =
            new ContextType("urn:x-intel:context:type:device:activity:recognition",
                    "activity_recognition", ActivityRecognition.class, true, false);

    public final static ContextType MESSAGE =
            new ContextType("urn:x-intel:context:type:device:telephony:message",
                    "message", Message.class, true, false);

    public final static ContextType WEATHER =
            new ContextType("urn:x-intel:context:type:environment:weather:current",
                    "weather", Weather.class, true, true);

    public final static ContextType TRAFFIC =
            new ContextType("urn:x-intel:context:type:location:nearby:traffic",
                    "traffic", Traffic.class, true, true);

    public final static ContextType DATE =
            new ContextType("urn:x-intel:context:type:datetime:date",
                    "date", Date.class, true, true);

    public final static ContextType AUDIO =
            new ContextType("urn:x-intel:context:type:device:audio:classification",
                    "audio_classification", AudioClassification.class, true, false);

    public final static ContextType TERMINAL_CONTEXT =
            new ContextType("urn:x-intel:context:type:device:terminal:context",
                    "terminal_context", TerminalContext.class, true, false);

    public final static ContextType PEDOMETER =
            new ContextType("urn:x-intel:context:type:device:activity:pedometer",
                    "pedometer", Pedometer.class, true, false);

    public final static ContextType DEVICE_POSITION =
            new ContextType("urn:x-intel:context:type:device:device-position",
                    "device-position", DevicePositionItem.class, true, false);

    public final static ContextType GLYPH =
            new ContextType("urn:x-intel:context:type:device:glyph",
                    "glyph", GlyphItem.class, true, false);

    public final static ContextType INSTANT_ACTIVITY =
            new ContextType("urn:x-intel:context:type:device:instant-activity",
                    "instant-activity", InstantActivityItem.class, true, false);

    public final static ContextType SHAKING =
            new ContextType("urn:x-intel:context:type:device:shaking",
                    "shaking", ShakingItem.class, true, false);

    public final static ContextType TAPPING =
            new ContextType("urn:x-intel:context:type:device:tapping",
                    "tapping", TappingItem.class, true, false);

    public final static ContextType GESTURE_EAR_TOUCH =
            new ContextType("urn:x-intel:context:type:device:gesture-ear-touch",
                    "ear-touch", EarTouchItem.class, true, false);

    public final static ContextType GESTURE_FLICK =
            new ContextType("urn:x-intel:context:type:device:gesture-flick",
                    "flick", FlickItem.class, true, false);

    public final static ContextType LIFT =
            new ContextType("urn:x-intel:context:type:device:lift",
                    "lift", LiftItem.class, true, false);

    public final static ContextType USER_DEFINED_GESTURE =
            new ContextType("urn:x-intel:context:type:device:udg",
                    "udg", UDGItem.class, true, false);
    public final static ContextType PANZOOMTILT =
            new ContextType("urn:x-intel:context:type:device:panzoomtilt",
                    "panzoomtilt", PanZoomTiltItem.class, false, false);


    public static final ContextType BEACONS =
            new ContextType("urn:x-intel:context:type:device:beacons:estimote", "beacons",
                    Beacons.class, true, false);

    public final static ContextType PREDICTION =
            new ContextType("urn:x-intel:context:type:prediction",
                    "predictionModel", PredictionModel.class, false, true);


    /**
     * Public, so other code can build types as well. Such instances are not returned by values and
     * are not found by getValueOf, which reads only the declared constants. equals is not
     * overridden, so types compare by reference.
     */
    public ContextType(String identifier, String shortName, Class itemClass, boolean isStateItem,
                        boolean isCloudItem) {
        mIdentifier = identifier;
        mShortName = shortName;
        mItemClass = itemClass;
        mIsStateItem = isStateItem;
        mIsCloudItem = isCloudItem;
    }

    @Override
    public String toString() {
        // Returns the URN, so logging or concatenating a type shows its identifier, not its short
        // name.
        return mIdentifier;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getShortName() {
        return mShortName;
    }

    public Class<?> getItemClass() {
        return mItemClass;
    }

    public boolean isStateItem() {
        return mIsStateItem;
    }

    public boolean isCloudItem() {
        return mIsCloudItem;
    }

    /**
     * newInstance runs a public no-argument constructor, as LocationCurrent and LocationVisit
     * have. For a class without one, such as Custom, it throws InstantiationException, and the
     * fallback passes the identifier to a public constructor taking one String. For example, a
     * type for "urn:a" yields a Custom whose getContextType is "urn:a". A class with neither
     * constructor, such as DevicePositionItem, makes getConstructor throw NoSuchMethodException to
     * the caller.
     */
    public Item getInstance() throws InstantiationException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        // Creating an instance of the class defined in ContextType
        try {
            return (Item) mItemClass.newInstance();
        } catch (InstantiationException e) {
            return (Item) mItemClass.getConstructor(String.class).newInstance(mIdentifier);
        }
    }

    /**
     * Returns the first constant whose identifier equals item exactly, including case and
     * whitespace. A null item throws NullPointerException at the first comparison; the catch
     * blocks here do not handle it. If nothing matches, a new type is returned with item as both
     * identifier and short name, Custom as item class, state true and cloud false. Each call makes
     * a new object, so two lookups of the same unknown URN give unequal instances.
     */
    public static ContextType getValueOf(String item) {
        ContextType contextType = null;
        Field[] fields = ContextType.class.getFields();
        for (Field curField : fields) {
            try {
                // A null receiver works because the fields are static; the instanceof test skips
                // any public field that is not a ContextType.
                if (curField.get(null) instanceof ContextType) {
                    contextType = (ContextType) curField.get(null);
                    if (contextType != null && item.equals(contextType.getIdentifier())) {
                        return contextType;
                    }
                }
            } catch (IllegalArgumentException e) {
                // A field that cannot be read is logged and skipped, and the scan continues with
                // the next field.
                Log.e(ContextType.class.getName(),
                        "Error creating item instance");
            } catch (IllegalAccessException e) {
                Log.e(ContextType.class.getName(),
                        "Error creating item instance");
            }
        }
        // Create the item as custom urn
        return new ContextType(item, item, Custom.class, true, false);
    }

    /**
     * Returns the public ContextType constants in the order getFields gives, which the JDK does
     * not specify.
     */
    public static ContextType[] values() {
        Field[] fields = ContextType.class.getFields();
        // Sized to the count of all public fields, so any slot left unfilled stays null; code that
        // iterates the result should allow null entries.
        ContextType[] contextTypes = new ContextType[fields.length];
        int contextTypesIndex = 0;
        for (Field field : fields) {
            try {
                if (field.get(null) instanceof ContextType) {
                    contextTypes[contextTypesIndex] = (ContextType) field.get(null);
                    // The index advances only after a store, so filled entries stay packed at the
                    // front even when a field is skipped.
                    contextTypesIndex++;
                }
            } catch (IllegalArgumentException e) {
                Log.e(ContextType.class.getName(),
                        "Error getting ContextType");
            } catch (IllegalAccessException e) {
                Log.e(ContextType.class.getName(),
                        "Error getting ContextType");
            }
        }
        return contextTypes;
    }
}
