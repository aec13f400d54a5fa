/*
 * Caches the device advertising info from Google Play services in one static field shared by all
 * instances, and reports to a listener whether it is available. notifyAdvertisingId is the entry
 * point. It answers from the cache, loads on a worker AdvertisingIdThread when called on the main
 * thread, or loads inline on any other thread. loadAdvertisingInfo is the only writer of the
 * cache, and a failed load stores null, so the next notify tries again.
 */
package app.ads;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public final class AdvertisingIdManager {
    /**
     * Null both before the first load and after a failed one; a non-null value makes every later
     * notify skip loading.
     */
    public static AdvertisingIdClient.Info advertisingInfo;
    public final Context context;
    public final AdvertisingIdListener listener;

    public AdvertisingIdManager(Context applicationContext, AdvertisingIdListener listener) {
        this.listener = listener;
        this.context = applicationContext;
    }

    public static String getAdvertisingId() {
        // Read once into a local so the null check and getId use the same object even if another
        // thread replaces the field.
        AdvertisingIdClient.Info info = advertisingInfo;
        if (info != null) {
            return info.getId();
        }
        return null;
    }

    public final void notifyAdvertisingId() {
        if (advertisingInfo != null) {
            AdvertisingIdListener listener = this.listener;
            AdvertisingIdClient.Info info = advertisingInfo;
            if (info != null) {
                listener.onIdAvailable();
                return;
            } else {
                listener.onIdUnavailable();
                return;
            }
        }
        // getAdvertisingIdInfo blocks and must not run on the main thread, so the load moves to a
        // worker thread and the listener is called there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new AdvertisingIdThread(this).start();
            return;
        }
        loadAdvertisingInfo();
        AdvertisingIdListener listener = this.listener;
        AdvertisingIdClient.Info info = advertisingInfo;
        if (info != null) {
            listener.onIdAvailable();
        } else {
            listener.onIdUnavailable();
        }
    }

    public final void loadAdvertisingInfo() {
        AdvertisingIdClient.Info info;
        try {
            info = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("AdvertisingIdManager", "GooglePlayServicesNotAvailableException" + e);
            info = null;
        } catch (IOException e) {
            Log.e("AdvertisingIdManager", "IOException" + e);
            info = null;
        } catch (IllegalStateException e) {
            Log.e("AdvertisingIdManager", "IllegalStateException" + e);
            info = null;
        } catch (GooglePlayServicesRepairableException e) {
            Log.e("AdvertisingIdManager", "GooglePlayServicesRepairableException" + e);
            info = null;
        }
        advertisingInfo = info;
    }
}
