package app.requests;

import android.content.Intent;
import android.os.Debug;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.lang.reflect.Method;

import app.core.AppHelpers;
import app.core.AppLog;
import app.core.AppUtils3;
import app.data.ActivityResultListener;
import app.tasks.ActionUtils;
import android.os.Build;
import kotlin.jvm.internal.Intrinsics;
import app.reflect.SuppressedMethods;

/**
 * Keeps activity result handlers keyed by their request code, plus a few shared helpers.
 */
public abstract class ActivityResultHelper {

    public static SparseArray resultHandlers;
    /** Starts above the activities' fixed request codes (1 new rule, 2 edit, 4 restore ...), which it must not reuse. */
    public static int lastRequestCode = 1000;

    /**
     * Add a new result handler / callback and get it's unique RequestCode used by activities that
     * are launched for result so this service can point the result back to the caller.
     * @param listener The instance of the callback to send result to when needed.
     * @return The RequestCode number to be used to launch an activity for result.
     */
    public static int addHandler(ActivityResultListener listener) {
        // Request codes come from a shared counter that rises by one per call, so handlers
        // registered here get distinct codes.
        int requestCode = ActivityResultHelper.lastRequestCode + 1;
        ActivityResultHelper.lastRequestCode = requestCode;
        // The map is created lazily here and released by removeHandler once it becomes empty.
        if (ActivityResultHelper.resultHandlers == null) {
            ActivityResultHelper.resultHandlers = new SparseArray<>();
        }
        ActivityResultHelper.resultHandlers.put(requestCode, listener);
        return requestCode;
    }

    public static void addSuppressed(Throwable th, Throwable exception) {
        try {
            Intrinsics.checkNotNullParameter(th, "<this>");
            Intrinsics.checkNotNullParameter(exception, "exception");
            // Throwable.addSuppressed rejects suppressing an exception into itself, so the same
            // instance is skipped.
            if (th != exception) {
                Integer sdkVersion = Build.VERSION.SDK_INT;
                // A null SDK version falls through to the direct addSuppressed call.
                if (sdkVersion != null && sdkVersion < Build.VERSION_CODES.KITKAT) {
                    // Throwable.addSuppressed is not available on these platform versions
                    Method method = SuppressedMethods.addSuppressedMethod;
                    // With no reflective method available, the exception is not recorded and no
                    // error is raised.
                    if (method != null) {
                        method.invoke(th, exception);
                    }
                } else {
                    th.addSuppressed(exception);
                }
            }
        } catch (Throwable t) {
            // Checked exceptions from the reflective call propagate unchanged without being
            // declared.
            throw sneakyThrow(t);
        }
    }

    public static void checkNotNull(Object obj) {
        if (obj == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
    }

    /**
     * Null-safe equality: two nulls are equal, and null never equals a non-null value.
     */
    public static boolean objectsEqual(Object obj, Object other) {
        return obj == other || (obj != null && obj.equals(other));
    }

    /**
     * Codes 1, negatives and anything above 19 fall to the default text.
     */
    public static String errorCodeName(int errorCode) {
        switch (errorCode) {
            case 0:
                return "UNEXPECTED GENERAL ERROR";
            case 2:
                return "ERROR_INVALID_APP_ID";
            case 3:
                return "ERROR_USER_DENIED_PERMISSIONS";
            case 4:
                return "ERROR_MISSING_ANDROID_PLATFORM";
            case 5:
                return "ERROR_SERVER_ERROR";
            case 6:
                return "ERROR_UNEXPECTED_SERVER_RESPONSE";
            case 7:
                return "ERROR_NOT_AUTORIZED_APP_SIGNITURE";
            case 8:
                return "ERROR_APP_MISSING_PERMISSIONS";
            case 9:
                return "ERROR_NO_NETWORK";
            case 10:
                return "ERROR_USER_CANCELED_AUTHENTICATION";
            case 11:
                return "ERROR_ILLEGAL_PERMISSIONS";
            case 12:
                return "ERROR_INVALID_ACCESS_TOKEN";
            case 13:
                return "ERROR_MISSING_IDENTIFIER";
            case 14:
                return "ERROR_REMOTE_SERVICE_EXCEPTION";
            case 15:
                return "ERROR_UNAUTORIZED_ACCESS_TOKEN";
            case 16:
                return "ERROR_FAILED_TO_CONNECT_LORVIVEL_SERVICE";
            case 17:
                return "ERROR_SUBSCRIPTION_ALREADY_EXISTS";
            case 18:
                return "ERROR_UNKNOWN_EVENT_NAME";
            case 19:
                return "ERROR_SERVICE_CONNECTION_TIMEOUT";
            default:
                return "Unkown error";
        }
    }

    /**
     * Handle activity result event for a certain {code:requestCode}
     * @param requestCode The requestCode that was used to launch the activity.
     * @param resultCode The activity resultCode indicating sucess/failure of one of OK / CANCELED / ERROR.
     * @param intent The result Intent fired from the activity.
     * @return Boolean indicating if this result event belongs to the ActivityResultHelper
     * and was handled or otherwise not (should be processed elsewhere if {false}).
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {

        // Only a code with no registered handler is reported as unhandled.
        if ((ActivityResultHelper.resultHandlers == null)
                || (ActivityResultHelper.resultHandlers.get(requestCode) == null)) {

            return false;
        }

        try {
            ActivityResultListener handler
                = (ActivityResultListener)ActivityResultHelper.resultHandlers.get(requestCode);

            // The handler is removed even if the listener throws, and true is still returned.
            handler.onActivityResult(resultCode, intent);
            AppLog.verbose("onActivityResult handled by " + handler);

        }
        catch (Exception ex) {
            AppLog.error("Error handling result of activity {RequestCode=" + requestCode + "}", ex);
        }
        finally {
            removeHandler(requestCode);
        }

        return true;
    }

    /**
     * Remove an ActivityResultHandler with a certain {code:requestCode} associated with it.
     * @param requestCode An Id number that is assigned to an instance of a ResultHandler when
     *                    it is created.
     */
    public static void removeHandler(int requestCode) {

        if (ActivityResultHelper.resultHandlers == null) {
            return;
        }

        // Log the size of the handler map together with the memory usage
        String message = "ActivityResultHandler:removeHandler {size="
                + ActivityResultHelper.resultHandlers.size() + "}";

        File logFile = AppLog.logFile;

        // Memory statistics are gathered only in debug mode. Values arrive in kilobytes, so 51200
        // prints as 50.00 MB.
        if (AppUtils3.isDebugMode()) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            Debug.getMemoryInfo(info);
            String memory = String.format("Memory: Pss=%.2f MB, Private=%.2f MB, Shared=%.2f MB",
                    Double.valueOf(info.getTotalPss() / 1024.0),
                    Double.valueOf(info.getTotalPrivateDirty() / 1024.0),
                    Double.valueOf(info.getTotalSharedDirty() / 1024.0));
            Log.v("DorneRioMemory", message != null ? ActionUtils.concat(message, " - " + memory) : memory);
        }

        // Removing a code that is not registered leaves the map unchanged.
        ActivityResultHelper.resultHandlers.remove(requestCode);

        // An empty map is dropped so the next addHandler starts a fresh one.
        if (ActivityResultHelper.resultHandlers.size() == 0) {
            ActivityResultHelper.resultHandlers = null;
            System.gc();
        }
    }

    public static int smearInt(int i) {
        // Multiply, rotate left by 15 bits, multiply again; the long product is truncated back to
        // int, so results wrap like int arithmetic.
        return Integer.rotateLeft((int) (((long) i) * -862048943), 15) * 461845907;
    }

    public static int smearedHashCode(Object obj) {
        // A null object hashes as 0 before smearing.
        return smearInt(obj == null ? 0 : obj.hashCode());
    }

    /** Rethrows any throwable without having to declare it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is erased, so the original throwable propagates unwrapped; the return
        // type only lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }

}
