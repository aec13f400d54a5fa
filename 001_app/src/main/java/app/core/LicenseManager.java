/*
 * Runs a device-bound license check on a background thread and publishes the outcome through the
 * static licenseStatus field that the callback methods update. Cached license values are read from
 * shared preferences through an AES-backed preference wrapper whose key derives from the package
 * name and Android ID. If the cached policy already allows access, the check ends at once.
 * Otherwise a validator is queued to the platform licensing service, binding first when needed.
 * The static checker and callback fields are shared with LicenseCheckCallback, which clears them
 * when a check ends.
 */
package app.core;

import DorneRio.Services.LogServices;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.provider.Settings;
import android.util.Log;

import app.tasks.ActionUtils;

import java.security.GeneralSecurityException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import licensing.AESObfuscator;
import licensing.LicenseChecker;
import licensing.LicenseValidator;
import licensing.ServerManagedPolicy;
import limits.DeviceLimiter;
import storage.PreferenceObfuscator;

public abstract class LicenseManager {

    public static LicenseChecker licenseChecker;
    public static LicenseCheckCallback licenseCallback;
    /**
     * Values written in the shown code: 100 while a check is running, 2 from abortWithStatusTwo,
     * 1000 from markRetryLater.
     */
    public static int licenseStatus;
    public static final Object licenseLock = new Object();
    /**
     * No core threads, at most one worker, idle worker dies after ten seconds, and the queue holds
     * one task, so one retry can run while one waits; any further submission goes to
     * RejectedTaskHandler.
     */
    public static final ThreadPoolExecutor licenseExecutor = new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS, new ArrayBlockingQueue(1), new RejectedTaskHandler(0));
    public static final SystemEventReceiver resultReceiver = new SystemEventReceiver(0);

    /**
     * Must run off the main thread: it may derive keys and bind a service synchronously.
     */
    public static void performLicenseCheck(final Context context) {
        Thread.currentThread().setName("performLicenseCheck");

        AppUtils.logEventType4("Status(100, " + isPatcherAbsent() + ")");
        licenseStatus = 100;

        // Listen for the app's CHANGED broadcast
        AppUtils.registerReceiverCompat(context.getApplicationContext(), resultReceiver, new IntentFilter("com.lorlara" + '.' + "dornerio" + "." + "CHANGED"));

        AppLog.debug("a1");
        // A check is built only when no callback exists; the callback methods reset it to null
        // once a check finishes.
        if (licenseCallback == null) {
            licenseCallback = new LicenseCheckCallback();

            String deviceId = null;
            try {
                deviceId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            } catch (Exception e) {
                AppLog.error("a2  {" + e.getMessage() + "}");
            }
            // Without an Android ID no key can be derived, so no checker is created and the status
            // stays 100.
            if (deviceId == null) {
                AppLog.log(LogServices.LogSeverity.Error, "a3");
            } else {
                // Salt placeholder, the real value is set here
                byte[] salt = new byte[20];
                String packageName = context.getPackageName();

                // Obfuscator for the cached license data, keyed by package name and device id
                AESObfuscator obfuscator = new AESObfuscator();
                // The key is derived by PBE over the package name plus Android ID with 1024
                // iterations and a 256-bit length, so cached values written on one device or
                // install of another package cannot be read back; both ciphers share one key and
                // IV so encrypt and decrypt stay symmetric.
                try {
                    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBEWITHSHAAND256BITAES-CBC-BC");
                    char[] password = (packageName + deviceId).toCharArray();
                    byte[] keyBytes = factory.generateSecret(new PBEKeySpec(password, salt, 1024, 256)).getEncoded();
                    SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
                    byte[] iv = AESObfuscator.iv;
                    obfuscator.encryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    obfuscator.encryptor.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
                    obfuscator.decryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    obfuscator.decryptor.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
                } catch (GeneralSecurityException e) {
                    // A missing algorithm or provider aborts the whole check as an unchecked
                    // exception rather than continuing without cached data.
                    throw new RuntimeException("Invalid environment", e);
                }

                // Policy restored from the cached license values
                ServerManagedPolicy policy = new ServerManagedPolicy();
                policy.lastResponseTime = 0L;
                SharedPreferences sharedPreferences = context.getSharedPreferences("com.android.vending.licensing.ServerManagedPolicy", 0);
                PreferenceObfuscator preferences = new PreferenceObfuscator(sharedPreferences, obfuscator);
                policy.preferences = preferences;
                // Each field falls back to a default when the stored value is absent, so a first
                // run starts with zero timestamps and retry counters.
                policy.lastResponse = Integer.parseInt(preferences.getString("lastResponse", Integer.toString(291)));
                policy.validityTimestamp = Long.parseLong(preferences.getString("validityTimestamp", "0"));
                policy.retryUntil = Long.parseLong(preferences.getString("retryUntil", "0"));
                policy.maxRetries = Long.parseLong(preferences.getString("maxRetries", "0"));
                policy.retryCount = Long.parseLong(preferences.getString("retryCount", "0"));

                LicenseChecker checker = new LicenseChecker(context, policy);
                licenseChecker = checker;
                LicenseCheckCallback callback = licenseCallback;
                // Held for the whole decision so LicenseCheckCallback.unbindLicenseService, which
                // locks the same checker, cannot tear down the binding mid-setup.
                synchronized (checker) {
                    // A still-valid cached response skips the service entirely and ends with
                    // status 2.
                    if (checker.policy.allowAccess()) {
                        Log.i("LicenseChecker", "Using cached license response");
                        callback.abortWithStatusTwo();
                    } else {
                        // A fresh random nonce per validator ties the service reply to this
                        // request.
                        LicenseValidator validator = new LicenseValidator(checker.policy, new DeviceLimiter(11), callback,
                                LicenseChecker.random.nextInt(), checker.packageName, checker.versionCode);
                        if (checker.service == null) {
                            Log.i("LicenseChecker", "Binding to licensing service - start");
                            try {
                                Intent serviceIntent = new Intent("com.android.vending.licensing.ILicensingService");
                                ResolveInfo info = checker.context.getPackageManager().resolveService(serviceIntent, 0);
                                // No installed service handles the licensing intent, so the check
                                // ends with status 1000 instead of binding.
                                if (info == null) {
                                    Log.i("LicenseChecker", "Binding to licensing service failed (no service found)");
                                    callback.markRetryLater();
                                } else {
                                    Log.d("LicenseChecker",
                                            "Binding to licensing service (" + info.serviceInfo.packageName + "/"
                                            + info.serviceInfo.name + ")");
                                    Intent bindIntent = new Intent();
                                    ServiceInfo serviceInfo = info.serviceInfo;
                                    bindIntent.setComponent(new ComponentName(serviceInfo.packageName, serviceInfo.name));
                                    boolean bound = checker.context.bindService(bindIntent, checker, Context.BIND_AUTO_CREATE);
                                    Log.i("LicenseChecker", "Binding to licensing service - end");
                                    // On a successful bind the validator waits in pendingChecks; a
                                    // failed bind is passed to the checker's own failure handling.
                                    if (bound) {
                                        checker.pendingChecks.offer(validator);
                                    } else {
                                        Log.e("LicenseChecker", "Could not bind to service.");
                                        checker.handleBindFailure(validator);
                                    }
                                }
                            } catch (SecurityException e) {
                                // Error code 6 goes to the callback, which unbinds and schedules a
                                // LicenseCheckRetry on licenseExecutor.
                                callback.handleErrorAndUnbind(6);
                            }
                        } else {
                            // With a service already bound the validator is queued and processed
                            // immediately.
                            checker.pendingChecks.offer(validator);
                            checker.runChecks();
                        }
                    }
                }
            }
            AppLog.debug("a4");
        }
    }

    /**
     * Builds a string through three ActionUtils.join calls plus a suffix and compares it with a
     * fixed literal; the result depends on what join returns and is logged with each status
     * change.
     */
    public static boolean isPatcherAbsent() {
        return !(
                ActionUtils.join(ActionUtils.join(ActionUtils.join(
                        "com.dimonvideo.lu", "cky"), "pa"), "tc")
                        + "her")
                .equals("com.dimonvideo.luckypatcher");
    }
}
