package licensing;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import limits.DeviceLimiter;

/**
 * One licence check: reads the licensing service's answer and tells the policy and the callback.
 * A licensed answer has to be signed with the publisher's key; this build holds no such key, so
 * such an answer can't be verified and is refused. A refusal is announced with the
 * "com.lorlara.dornerio.CHANGED" broadcast.
 */
public final class LicenseValidator {
    private static final String TAG = "LicenseValidator";
    private static final int LICENSED = 0x0;
    private static final int NOT_LICENSED = 0x1;
    private static final int LICENSED_OLD_KEY = 0x2;
    private static final int ERROR_NOT_MARKET_MANAGED = 0x3;
    private static final int ERROR_SERVER_FAILURE = 0x4;
    private static final int ERROR_OVER_QUOTA = 0x5;
    private static final int ERROR_CONTACTING_SERVER = 0x101;
    private static final int ERROR_INVALID_PACKAGE_NAME = 0x102;
    private static final int ERROR_NON_MATCHING_UID = 0x103;

    public final ServerManagedPolicy policy;
    public final DeviceLimiter deviceLimiter;
    public final LicenseCheckerCallback callback;
    public final int nonce;
    public final String packageName;
    public final String versionCode;

    public LicenseValidator(ServerManagedPolicy policy, DeviceLimiter deviceLimiter, LicenseCheckerCallback callback,
            int nonce, String packageName, String versionCode) {
        this.policy = policy;
        this.deviceLimiter = deviceLimiter;
        this.callback = callback;
        this.nonce = nonce;
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    public void verify(Context context, int responseCode, String signedData, String signature) {
        switch (responseCode) {
            case LICENSED:
            case LICENSED_OLD_KEY:
                Log.e(TAG, "Can't verify the licence response signature: no publisher key");
                handleResponse(context, ServerManagedPolicy.NOT_LICENSED);
                return;
            case NOT_LICENSED:
                handleResponse(context, ServerManagedPolicy.NOT_LICENSED);
                return;
            case ERROR_CONTACTING_SERVER:
            case ERROR_SERVER_FAILURE:
            case ERROR_OVER_QUOTA:
                Log.w(TAG, "Licence server failure (" + responseCode + ")");
                handleResponse(context, ServerManagedPolicy.RETRY);
                return;
            case ERROR_NOT_MARKET_MANAGED:
                callback.handleErrorAndUnbind(3);
                return;
            case ERROR_INVALID_PACKAGE_NAME:
                callback.handleErrorAndUnbind(1);
                return;
            case ERROR_NON_MATCHING_UID:
                callback.handleErrorAndUnbind(2);
                return;
            default:
                Log.e(TAG, "Unknown licence response code (" + responseCode + ")");
                handleResponse(context, ServerManagedPolicy.NOT_LICENSED);
        }
    }

    public void handleResponse(Context context, int response) {
        policy.processServerResponse(response);
        if (policy.allowAccess()) {
            callback.abortWithStatusTwo();
        } else if (response == ServerManagedPolicy.RETRY) {
            callback.markRetryLater();
        } else {
            Intent refused = new Intent("com.lorlara.dornerio.CHANGED");
            refused.setPackage(context.getPackageName());
            context.sendBroadcast(refused);
        }
    }
}
