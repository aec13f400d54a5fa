package licensing;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

/**
 * Client of the Play licensing service: app.core.LicenseManager binds it and queues the checks;
 * each answer goes to its LicenseValidator, and a check not answered in 10 s counts as no answer.
 */
public final class LicenseChecker implements ServiceConnection {
    private static final String TAG = "LicenseChecker";
    private static final int TIMEOUT_MS = 10 * 1000;

    public static final SecureRandom random = new SecureRandom();
    public static final SecureRandom secureRandom = random;

    public final Context context;
    public final ServerManagedPolicy policy;
    public final String packageName;
    public final String versionCode;
    public final Handler handler;
    public final Queue<LicenseValidator> pendingChecks = new LinkedList<>();
    public final Set<LicenseValidator> checksInProgress = new HashSet<>();
    public ILicensingService service;

    public LicenseChecker(Context context, ServerManagedPolicy policy) {
        this.context = context;
        this.policy = policy;
        this.packageName = context.getPackageName();
        String version = "";
        try {
            version = String.valueOf(context.getPackageManager().getPackageInfo(this.packageName, 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package not found. could not get version code.");
        }
        this.versionCode = version;
        HandlerThread handlerThread = new HandlerThread("background thread");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
    }

    public synchronized void runChecks() {
        LicenseValidator validator;
        while ((validator = pendingChecks.poll()) != null) {
            try {
                Log.i(TAG, "Calling checkLicense on service for " + validator.packageName);
                // In progress before the call: the answer can come back on the handler's thread first.
                checksInProgress.add(validator);
                service.checkLicense(validator.nonce, validator.packageName, new ResultListener(validator));
            } catch (RemoteException e) {
                Log.w(TAG, "RemoteException in checkLicense call.", e);
                checksInProgress.remove(validator);
                handleBindFailure(validator);
            }
        }
    }

    /** No answer could be had: the policy decides from what it remembers. */
    public synchronized void handleBindFailure(LicenseValidator validator) {
        validator.handleResponse(context, ServerManagedPolicy.RETRY);
    }

    public synchronized void cancelRequest(LicenseValidator validator) {
        checksInProgress.remove(validator);
    }

    public static void handleTimeout(LicenseChecker checker, LicenseValidator validator) {
        checker.handleBindFailure(validator);
        checker.finishCheck(validator);
    }

    public synchronized void finishCheck(LicenseValidator validator) {
        checksInProgress.remove(validator);
        if (checksInProgress.isEmpty() && pendingChecks.isEmpty() && service != null) {
            try {
                context.unbindService(this);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Unable to unbind from licensing service (already unbound)");
            }
            service = null;
        }
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
        service = ILicensingService.Stub.asInterface(binder);
        runChecks();
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        Log.w(TAG, "Service unexpectedly disconnected.");
        service = null;
    }

    private final class ResultListener extends ILicenseResultListener.Stub {
        private final LicenseValidator validator;
        private final Runnable timeout;

        ResultListener(LicenseValidator validator) {
            this.validator = validator;
            this.timeout = new LicenseTimeoutTask(LicenseChecker.this, validator);
            handler.postDelayed(timeout, TIMEOUT_MS);
        }

        @Override
        public void verifyLicense(final int responseCode, final String signedData, final String signature) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "Received response.");
                    if (checksInProgress.contains(validator)) {
                        handler.removeCallbacks(timeout);
                        validator.verify(context, responseCode, signedData, signature);
                        finishCheck(validator);
                    }
                }
            });
        }
    }
}
