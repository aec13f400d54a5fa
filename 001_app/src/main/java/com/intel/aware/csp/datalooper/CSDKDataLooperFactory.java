/*
 * Keeps one shared registry that maps a type name, such as "Activity" or "Tapping", to a creator
 * that builds an IDataLooper for it. Callers get the registry through get(), then call create with
 * a type name and a flag. When the flag is set, the creator calls the v2 DataLooper.create with
 * that same name. Otherwise it calls the matching method on the DataLooperFactory held in
 * dataLooperFactory. The map is filled once, in the private constructor, and create only reads it
 * afterwards.
 */
package com.intel.aware.csp.datalooper;

import java.util.HashMap;

public class CSDKDataLooperFactory {

    /**
     * Built lazily by get(), and stays null until the first call.
     */
    private static CSDKDataLooperFactory instance = null;

    /**
     * The creators read this field each time they run, not when they are registered, so assigning
     * a different DataLooperFactory here changes what later non-v2 create calls return.
     */
    DataLooperFactory dataLooperFactory = DataLooperFactory.DEFAULT;

    /**
     * Keys are the exact, case-sensitive type names accepted by create; the constructor puts
     * fifteen entries.
     */
    private HashMap<String, ICreater> creators = new HashMap<String, ICreater>();

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two
     * instances with separate maps.
     */
    public static synchronized CSDKDataLooperFactory get() {
        if (instance == null) {
            instance = new CSDKDataLooperFactory();
        }
        return instance;
    }

    /**
     * Returns null for a name with no entry, including null itself, since no null key is ever put;
     * for example create("Unknown", true) returns null without reaching the v2 path. For a known
     * name the result is whatever its creator returns.
     */
    public IDataLooper create(String type, boolean isV2) {
        if (!creators.containsKey(type)) {
            return null;
        }
        return creators.get(type).create(isV2);
    }

    /**
     * There is one anonymous implementation per type name, and isV2 picks between the v2
     * DataLooper and the DataLooperFactory method.
     */
    interface ICreater {
        IDataLooper create(boolean isV2);
    }

    /**
     * Private so that instances come only from get(). Each put pairs a name with a creator that
     * passes that same name to the v2 create.
     */
    private CSDKDataLooperFactory() {
        creators.put("Activity", new ICreater() {
            public IDataLooper create(boolean isV2) {
                return isV2 ? com.intel.aware.csp.datalooper.v2.DataLooper.create("Activity") :
                        dataLooperFactory.createActivityDataLooper();
            }
        });
        creators.put("DevicePosition", new ICreater() {
            public IDataLooper create(boolean isV2) {
                return isV2 ? com.intel.aware.csp.datalooper.v2.DataLooper.create("DevicePosition") :
                        dataLooperFactory.createDevicePositionDataLooper();
            }
        });
        creators.put("EarTouch", new ICreater() {
            public IDataLooper create(boolean isV2) {
                return isV2 ? com.intel.aware.csp.datalooper.v2.DataLooper.create("EarTouch") :
                        dataLooperFactory.createEarTouchDataLooper();
            }
        });
        creators.put("Flick", new ICreater() {
            public IDataLooper create(boolean isV2) {
                return isV2 ? com.intel.aware.csp.datalooper.v2.DataLooper.create("Flick") :
                        dataLooperFactory.createFlickDataLooper();
            }
        });
        creators.put("Glyph", new ICreater() {
            public IDataLooper create(boolean isV2) {
                return isV2 ? com.intel.aware.csp.datalooper.v2.DataLooper.create("Glyph") :
                        dataLooperFactory.createGlyphDataLooper();
            }
        });
        creators.put("InstantActivity", new ICreater() {
            public IDataLooper create(boolean isV2) {
                return isV2 ? com.intel.aware.csp.datalooper.v2.DataLooper.create("InstantActivity") :
                        dataLooperFactory.createInstantActivityDataLooper();
            }
        });

        creators.put("Lift", new ICreater() {
            public IDataLooper create(boolean isV2) {
                return isV2 ? com.intel.aware.csp.datalooper.v2.DataLooper.create("Lift") :
                        dataLooperFactory.createLiftDataLooper();
            }
        });
        creators.put("Shaking", new ICreater() {
            public IDataLooper create(boolean isV2) {
                return isV2 ? com.intel.aware.csp.datalooper.v2.DataLooper.create("Shaking") :
                        dataLooperFactory.createShakingDataLooper();
            }
        });
        creators.put("PanZoomTilt", new ICreater() {
            public IDataLooper create(boolean isV2) {
                return isV2 ? com.intel.aware.csp.datalooper.v2.DataLooper.create("PanZoomTilt") :
                        dataLooperFactory.createPanZoomTiltDataLooper();
            }
        });
        creators.put("Tapping", new ICreater() {
            public IDataLooper create(boolean isV2) {
                return isV2 ? com.intel.aware.csp.datalooper.v2.DataLooper.create("Tapping") :
                        dataLooperFactory.createTappingDataLooper();
            }
        });
        creators.put("TerminalContext", new ICreater() {
            public IDataLooper create(boolean isV2) {
                return isV2 ? com.intel.aware.csp.datalooper.v2.DataLooper.create("TerminalContext") :
                        dataLooperFactory.createTerminalContextDataLooper();
            }
        });
        creators.put("UserDefinedGesture", new ICreater() {
            public IDataLooper create(boolean isV2) {
                return isV2 ? com.intel.aware.csp.datalooper.v2.DataLooper.create("UserDefinedGesture") :
                        dataLooperFactory.createUDGDataLooper();
            }
        });
        // StepCounter and StepDetector both call createPedometerDataLooper on the non-v2 path, so
        // the two names lead to different loopers only on the v2 path.
        creators.put("StepCounter", new ICreater() {
            public IDataLooper create(boolean isV2) {
                return isV2 ? com.intel.aware.csp.datalooper.v2.DataLooper.create("StepCounter") :
                        dataLooperFactory.createPedometerDataLooper();
            }
        });
        creators.put("StepDetector", new ICreater() {
            public IDataLooper create(boolean isV2) {
                return isV2 ? com.intel.aware.csp.datalooper.v2.DataLooper.create("StepDetector") :
                        dataLooperFactory.createPedometerDataLooper();
            }
        });
        creators.put("AudioClassification", new ICreater() {
            public IDataLooper create(boolean isV2) {
                return isV2 ? com.intel.aware.csp.datalooper.v2.DataLooper.create("AudioClassification") :
                        dataLooperFactory.createAudioDataLooper();
            }
        });
    }
}
