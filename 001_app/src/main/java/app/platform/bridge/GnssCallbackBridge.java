/*
 * Static helpers around GnssMeasurementsEvent.Callback: they expose its class object, cast an
 * arbitrary object to it, and forward status and measurement events to a callback that is passed
 * in. A further helper builds a spliterator over a collection, declaring it immutable, non-null
 * and ordered.
 */
package app.platform.bridge;

import android.location.GnssMeasurementsEvent;

import java.util.Collection;
import java.util.Spliterator;
import java.util.Spliterators;

public abstract class GnssCallbackBridge {

    public static Class<?> callbackClass() {
        return GnssMeasurementsEvent.Callback.class;
    }

    public static GnssMeasurementsEvent.Callback asGnssCallback(Object obj) {
        // Throws ClassCastException when obj is not a callback; null passes through the cast.
        return (GnssMeasurementsEvent.Callback) obj;
    }

    /** Flags for spliterator(Collection) - IMMUTABLE NONNULL ORDERED. */
    private final static int IMMUTABLE_NONNULL_ORDERED = Spliterator.IMMUTABLE | Spliterator.NONNULL | Spliterator.ORDERED;

    public static Spliterator spliterator(Collection collection) {
        // Spliterators adds SIZED and SUBSIZED to these flags and sizes from collection.size();
        // the declared flags are not checked against the collection.
        return Spliterators.spliterator(collection, IMMUTABLE_NONNULL_ORDERED);
    }

    public static void notifyStatusChanged(GnssMeasurementsEvent.Callback callback, int status) {
        callback.onStatusChanged(status);
    }

    public static void notifyMeasurementsReceived(GnssMeasurementsEvent.Callback callback, GnssMeasurementsEvent event) {
        callback.onGnssMeasurementsReceived(event);
    }
}
