package app.extensions;

import android.util.SparseArray;
import app.settings.MobileDataController;

/**
 * The handlers of extension messages, by message id: 0 GPS, 1 mobile data, 2 network mode.
 */
public final class ExtensionRegistry {
    public static final SparseArray<MobileDataController> handlers = new SparseArray<>();

    static {
        handlers.put(0, new MobileDataController(0));
        handlers.put(1, new MobileDataController(1));
        handlers.put(2, new MobileDataController(2));
    }
}
