/*
 * Turns gyroscope samples into pan/zoom/tilt deltas. onStart starts an inner CommonDataLooper on
 * the GYRO node and relays its callbacks to this looper's callback. Each sample is rescaled into
 * integer deltas and forwarded only when at least one delta is nonzero, and onStop stops the inner
 * looper.
 */
package com.intel.aware.csp.datalooper.v2;

import com.google.gson.JsonElement;
import com.google.gson.internal.Primitives;
import com.intel.aware.csp.datalooper.IDataLooper;

public final class PanZoomTiltDataLooper extends DataLooper {
    private CommonDataLooper gyroLooper;

    @Override
    protected final void onStart(final Sensor sensor, final String policy, final PrivateData privateData) throws Exception {
        this.gyroLooper = new CommonDataLooper("GYRO", 1);
        // Each relay passes getSelf, so listeners see this outer looper rather than the inner one.
        this.gyroLooper.start(this.getContext(), new Callback() {
                public void onError(final IDataLooper dataLooper, final String error) {
                    getCallback().onError(getSelf(), error);
                }
                
                public void onStarted(final IDataLooper dataLooper) {
                    getCallback().onStarted(getSelf());
                }
                
                public void onStopped(final IDataLooper dataLooper) {
                    getCallback().onStopped(getSelf());
                }
                
                public void onData(final IDataLooper dataLooper, final String json) {
                    final WrapData data = getGson().fromJson(json, WrapData.class);
                    final GyroData gyroData = Primitives
                            .<GyroData>wrap(GyroData.class).cast(getGson().fromJson(data.value, GyroData.class));
                    // Example: with f absent, rate is 10.0 × 1000 × 0.02 = 200, so an x of 3
                    // becomes a deltX of 600.
                    final double rate = ((gyroData.f == null) ? 10.0 : gyroData.f) * 1000.0 * 0.02;
                    // The int casts truncate toward zero.
                    final PanZoomTiltData panZoomTiltData = new PanZoomTiltData((int)(rate * gyroData.x),
                                                                                (int)(rate * gyroData.y),
                                                                                (int)(rate * gyroData.z));
                    // All-zero samples are dropped; for the rest, only value is replaced and the
                    // wrapper's error field is kept.
                    if (panZoomTiltData.deltX != 0 || panZoomTiltData.deltY != 0 || panZoomTiltData.deltZ != 0) {
                        data.value = getGson().toJsonTree(panZoomTiltData);
                        getCallback().onData(getSelf(), getGson().toJson(data));
                    }
                }
            }, "{\"shRate\":50,\"shCont\":1}");
    }
    
    @Override
    protected final void onStop(final Sensor sensor) {
        // Relies on onStart having created gyroLooper.
        this.gyroLooper.stop();
    }

    /**
     * Envelope of each JSON message; value is kept as a raw tree so it can be parsed and then
     * replaced.
     */
    private static class WrapData {
        public String error;
        public JsonElement value;
    }

    // Field names match the keys of the gyro JSON data
    private static class GyroData {
        public Double f;
        public String u;
        public Integer x;
        public Integer y;
        public Integer z;
    }

    public static class PanZoomTiltData {
        public int deltX;
        public int deltY;
        public int deltZ;

        public PanZoomTiltData(int x, int y, int z) {
            deltX = x;
            deltY = y;
            deltZ = z;
        }
    }
}
