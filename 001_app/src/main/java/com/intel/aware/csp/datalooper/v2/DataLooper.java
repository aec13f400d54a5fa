/*
 * Base class for sensor loopers. A static registry maps sensor names to factories, and each
 * instance runs one start/stop cycle that hands off to subclass hooks. init must run first: it
 * loads the native library, records the default mode, fetches a default AwareService, binds the
 * app service asynchronously and fills the registry. After that, create2 builds loopers by name.
 * Subclasses call createNode from onStart, which picks a processing mode and tries a
 * service-backed node before a native one. The static appService is written by the binding
 * callbacks and read during node creation.
 */
package com.intel.aware.csp.datalooper.v2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.intel.aware.awareservice.AwareService;
import com.intel.aware.awareservice.client.AwareServiceClient;
import com.intel.aware.csp.datalooper.IDataLooper;

import java.util.HashMap;
import java.util.Map;

public abstract class DataLooper implements IDataLooper {
    /**
     * Fetched from the factory in init, and used as the fallback in getService when the app
     * service is not bound.
     */
    private static AwareService defaultService = null;
    /**
     * Set and cleared only by the serviceConnection callbacks, so it stays null until binding
     * completes, which happens asynchronously after init returns.
     */
    static AwareService appService = null;
    /**
     * Filled by the first successful init; until then create2 finds no name and returns null.
     */
    private static final Map<String, ICreater> creators = new HashMap();
    /**
     * Set only after the library loads and the registry is filled, so a failed init can be called
     * again.
     */
    private static boolean initialized = false;
    // 0 = any processing unit, 1 = service only, 2 = host only
    private static int defaultMode = 0;
    private static final ServiceConnection serviceConnection;
    private Context context;
    private IDataLooper.Callback callback;
    private final Gson gson = new Gson();
    private Sensor sensor;
    private String sensorName;
    private Object tag;
    private PrivateData privateData = null;
    private boolean started = false;
    /**
     * Middle priority in createNode, between the per-start host override and defaultMode.
     */
    private Integer procUnit = null;
    /**
     * Per-start override parsed from the start option; stop clears it so the next start reads it
     * again.
     */
    private Integer hostProcUnit = null;

    public DataLooper() {
        // A Binder is created here but not kept
        new Binder();
    }

    /**
     * Prefers the bound app service, then the default service, otherwise null.
     */
    public static AwareService getService() {
        return appService != null ? appService :
            defaultService != null ? defaultService : null;
    }

    /**
       Note: This function must be called before using IDataLooper-based
       sensors.
    */
    public static synchronized boolean init(Context context, int permission, int mode) {
        // The mode is stored on every call, even when already initialized, so a later init changes
        // the mode for nodes created afterward without repeating setup.
        defaultMode = mode;
        if (initialized) {
            Log.i("DataLooper", "already inited");
            return true;
        }

        // On library failure init returns false before setting initialized, leaving the registry
        // empty.
        if (!NativeLoader.load(context, 0)) {
            Log.e("DataLooper", "lib loading failed");
            return false;
        }

        defaultService = AwareFactory.getInstance().getService();

        // If the app service gets bound, it is preferred over the
        // default AwareService when creating nodes
        final Intent intentService = new Intent("com.intel.aware.awareappservice.AwareAppService");
        intentService.setPackage("com.intel.aware.awareappservice");
        try {
            // Binding failures, whether a false return or an exception, are only logged; init
            // still succeeds and node creation falls back to the other service paths.
            if (!context.bindService(intentService, serviceConnection,
                                     Context.BIND_AUTO_CREATE)) {
                Log.w("DataLooper", "app service binding failed");
            }
        } catch (Exception e) {
            Log.e("DataLooper", "app service binding failed: " + e.getMessage());
        }

        // Each CommonCreater pairs a node name with an id passed to CommonDataLooper; PanZoomTilt
        // and UserDefinedGesture use their own subclasses instead.
        creators.put("Activity", new CommonCreater("PHYAC", 14));
        creators.put("AudioClassification", new CommonCreater("LPE_P", 7));
        creators.put("DevicePosition", new CommonCreater("DVPOS", 31));
        creators.put("DirectionalShaking", new CommonCreater("DSHAK", 45));
        creators.put("EarTouch", new CommonCreater("GSETH", 42));
        creators.put("EarTouchAccel", new CommonCreater("GETHA", 50));
        creators.put("Flick", new CommonCreater("GSFLK", 16));
        creators.put("Glyph", new CommonCreater("GSPX", 41));
        creators.put("InstantActivity", new CommonCreater("ISACT", 44));
        creators.put("Lift", new CommonCreater("LIFT", 39));
        creators.put("PanZoom", new CommonCreater("PZOOM", 29));
        creators.put("PanZoomTilt", new ICreater() {
                public DataLooper create() {
                    return new PanZoomTiltDataLooper();
                }
            });
        creators.put("PedestrianDeadReckoning", new CommonCreater("PDR", 43));
        creators.put("PickUp", new CommonCreater("PKUP", 48));
        creators.put("Shaking", new CommonCreater("SHAKI", 26));
        creators.put("Snap", new CommonCreater("GSNAP", 47));
        creators.put("StepCounter", new CommonCreater("SCOUN", 32));
        creators.put("StepDetector", new CommonCreater("SDET", 33));
        creators.put("Tapping", new CommonCreater("STAP", 28));
        creators.put("TerminalContext", new CommonCreater("TERMC", 6));
        creators.put("Tilt", new CommonCreater("TILT", 49));
        creators.put("UserDefinedGesture", new ICreater() {
                public DataLooper create() {
                    return new UserDefinedGestureDataLooper();
                }
            });
        
        // These four entries are registered with id 0.
        creators.put("SignificantMotion", new CommonCreater("SIGMT", 0));
        creators.put("Altitude", new CommonCreater("ALTTD", 0));
        creators.put("HeatIndex", new CommonCreater("HEAT", 0));
        creators.put("EnergyExpenditure", new CommonCreater("EE", 0));
        
        initialized = true;
        return true;
    }

    /**
     * Returns a new looper on each call, or null when the name is null or not registered.
     */
    public static DataLooper create2(String sensorName) {
        DataLooper instance = null;
        if (sensorName != null) {
            if (creators.containsKey(sensorName)) {
                instance = creators.get(sensorName).create();
            }
        }
        return instance;
    }
    
    protected abstract void onStop(Sensor sensor);
    protected abstract void onStart(Sensor sensor, String option,
                                    PrivateData data) throws Exception;

    protected final Gson getGson() {
        return this.gson;
    }

    protected final Context getContext() {
        return this.context;
    }

    protected final IDataLooper.Callback getCallback() {
        return this.callback;
    }

    protected final DataLooper getSelf() {
        return this;
    }
    
    /**
     * Example: mode 1 with no service reachable returns null without trying a native node; mode 0
     * falls through to the native node; mode 2 skips the service paths. A node that reports itself
     * unavailable is dropped so the next path can be tried.
     */
    private static DataNode createNodeWithMode(String name,
                                         int duration, DataNodeListener listener, int mode) {
        DataNode node = null;

        // Service nodes are tried for "any" (0) and "service" (1)
        if (mode == 0 || mode == 1) {
            AwareService service = AwareFactory.getInstance().getService();
            // The bound app service is tried first, then the factory's service, then the
            // AwareServiceClient path.
            if (appService != null) {
                Log.i("DataLooper", String.format("create DataNodeAwareService2(app) for %s", name));
                node = AwareFactory.getInstance().createServiceNode(name, duration, listener, appService);
            } else if (service != null) {
                Log.i("DataLooper", String.format("create DataNodeAwareService2 for %s", name));
                node =  AwareFactory.getInstance().createServiceNode(name, duration, listener, service);
            } else if (AwareServiceClient.getInstance() != null) {
                Log.i("DataLooper", String.format("create DataNodeAwareService for %s", name));
                node = new DataNodeAwareService(name, duration, listener);
            } else {
                Log.i("DataLooper", "none of AwareServices are available");
            }

            if (node != null && !node.isAvailable()) {
                Log.i("DataLooper", String.format("node unavailable %s", name));
                node = null;
            }
        }

        // Native nodes are tried for "any" (0) and "host" (2)
        if (node == null &&
            (mode == 0 || mode == 2)) {
            Log.i("DataLooper", String.format("create DataNodeAwareNative for %s", name));
            node = AwareFactory.getInstance().createNativeNode(name, duration, listener);
            if (!node.isAvailable()) {
                Log.i("DataLooper", String.format("AwareNative node unavailable %s", name));
                node = null;
            }
        }
        return node;
    }

    /**
     * Precedence: the host override from the start option, then procUnit, then the global
     * defaultMode; a null result means no node was available in the chosen mode.
     */
    protected final DataNode createNode(String name,
                                        int period, DataNodeListener listener) {
        if (hostProcUnit != null) {
            return createNodeWithMode(name, period, listener, hostProcUnit);
        }

        if (procUnit != null) {
            return createNodeWithMode(name, period, listener, procUnit);
        }

        return createNodeWithMode(name, period, listener, defaultMode);
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public void setTag(Object value) {
        tag = value;
    }

    /**
     * Parses the option as JSON; only a procUnit of "host" yields 2. Any other value, a missing
     * key or unparsable text gives null, and the exception is printed.
     */
    private Integer resolveHostUnit(String option) {
        Integer unit = null;
        try {
            DataLooper.ProcUnitOption opt =
                gson.fromJson(option, ProcUnitOption.class);
            if (opt.procUnit.equals("host")) {
                unit = 2;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return unit;
    }
    
    @Override
    public synchronized void start(Context context, IDataLooper.Callback callback,
                                   String option) throws Exception {
        // Calls made while already started are ignored; started is set before onStart runs.
        if (!started) {
            started = true;
            this.context = context;
            this.callback = callback;
            this.sensorName = option;
            // Resolved before onStart so that createNode calls made inside onStart see the
            // override.
            this.hostProcUnit = resolveHostUnit(this.sensorName);
            try {
                this.sensor = Sensor.getInstance();
                this.onStart(this.sensor, this.sensorName, this.privateData);
            } catch (Exception e) {
                // Any failure from Sensor.getInstance or onStart is rethrown, wrapped with this
                // message.
                throw new Exception("Sensor not available", e);
            }
        }
        
    }

    @Override
    public synchronized void stop() {
        if (started) {
            started = false;
            // Cleared before onStop runs; errors from onStop are only printed, and started is
            // already false by then.
            hostProcUnit = null;
            try {
                this.onStop(this.sensor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static {
        // Created in the static initializer, so the final field is set before init can pass it to
        // bindService.
        serviceConnection = new ServiceConnection() {
                @Override
                public final void onServiceConnected(final ComponentName name, final IBinder service) {
                    appService = AwareService.Stub.asInterface(service);
                    Log.i("DataLooper", "AwareAppService2 connected");
                }
                
                @Override
                public final void onServiceDisconnected(final ComponentName name) {
                    appService = null;
                    Log.w("DataLooper", "AwareAppService2 disconnected");
                    // On disconnect, appService is dropped and the shared Sensor instance is
                    // released, so later nodes use the default service or the native path.
                    Sensor.getInstance().release();
                }
            };
    }

    private interface ICreater {
        DataLooper create();
    }

    /**
     * The id stays -1 when the one-argument constructor is used.
     */
    private static class CommonCreater implements ICreater {
        private int mId = -1;
        private String mName;
        
        public CommonCreater(String name) {
            mName = name;
            mId = -1;
        }
        
        public CommonCreater(String name, int id) {
            mName = name;
            mId = id;
        }
        
        public DataLooper create() {
            return new CommonDataLooper(mName, mId);
        }
    }
    
    /**
     * Holds two byte arrays that start passes to onStart through the privateData field.
     */
    public static class PrivateData {
        byte[] data1 = null;
        byte[] data2 = null;
    }

    /**
     * Gson target for the start option; only the procUnit key is read.
     */
    private static class ProcUnitOption {
        public String procUnit;
    }
}
