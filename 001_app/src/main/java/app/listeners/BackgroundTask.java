/*
 * Background job runner that performs a single job chosen by mode on whatever thread runs it.
 * Several jobs work through static state in other classes: the TTS engine and its init lock and
 * flag, the shared progress dialog, and the BLE scan results and executor. A mode 3 run starts a
 * BLE scan and schedules a mode 4 run on the scan executor ten seconds later. That second run
 * stops the scan, caches the results as JSON and broadcasts them. The default mode polls until the
 * client is no longer connecting.
 */
package app.listeners;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Services.LogServices;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ixriNor.mainPackage.DorneRioService;

import app.core.AppUtils;
import app.core.AppUtils2;
import app.core.AppLog;
import app.collections.TextToSpeechInitListener;
import app.collections.TextToSpeechLanguagesLov;
import app.trigger.IBeaconBleTrigger;
import app.trigger.BleScanResult;
import app.trigger.LorvivelTrigger;

import java.util.Collection;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mode picks the job: 0 is the unhandled-exception cleanup, 1 loads TTS languages, 2 dismisses the
 * progress dialog, 3 starts a BLE scan, 4 reports its results, and anything else waits for the
 * Lorvivel client.
 */
public final class BackgroundTask implements Runnable {
	/**
	 * The mode is final, so each instance always performs the same job.
	 */
	public final int mode;

    public BackgroundTask(int mode) {
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {

            case 0:
                AppLog.log(LogServices.LogSeverity.Info, "DorneRioService: unhandled exception");
                // This cancels the service notification after logging the unhandled exception.
                DorneRioService.cancelNotification(true);
                break;

            case 1:
                AppLog.verbose("TextToSpeechLanguagesLOV.initSupportedLanguagesStart");
                try {
                    // The constructor returns before initialization ends, so the wait below blocks
                    // until initializing is cleared.
                    TextToSpeechLanguagesLov.ttsEngine = new TextToSpeech(AppContextHolder.appContext, new TextToSpeechInitListener());
                } catch (Exception e) {
                    // On failure the flag is cleared and waiters are woken, so no thread keeps
                    // waiting on an engine that was never created.
                    TextToSpeechLanguagesLov.initializing = false;
                    synchronized (TextToSpeechLanguagesLov.initLock) {
                        TextToSpeechLanguagesLov.initLock.notifyAll();
                    }
                    AppUtils.logCrashlyticsError("Error initializing TTS LOV languages", e);
                }

                // Wait for finish initializing
                synchronized (TextToSpeechLanguagesLov.initLock) {
                    // Blocks this thread until initialization is no longer in progress. An
                    // interrupt also ends the wait.
                    try {
                        Object m = TextToSpeechLanguagesLov.initLock;
                        // The loop rechecks the flag after every wake-up, and it skips waiting
                        // entirely if initialization already ended.
                        while (TextToSpeechLanguagesLov.initializing) {
                            // wait releases initLock, so the code that clears the flag can take
                            // the lock and notify.
                            m.wait();
                        }
                    } catch (final InterruptedException e) {
                        // Empty
                    }
                }
                // This is logged after a normal finish and also after an interrupt.
                AppLog.verbose("TextToSpeechLanguagesLOV.initSupportedLanguagesEnd");
                break;

            case 2:
                dismissProgressDialog();
                break;

            // BLE scanning
            case 3:
                runBleScan();
                break;

            case 4:
                reportScanFinished();
                break;

            default:
                // Wait until the client is no longer busy
                while (LorvivelTrigger.apiClient.isConnecting()) {
                    try {
                        // The client is polled every 100 ms, and an interrupt is swallowed, so the
                        // loop keeps polling.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }
        }
    }

    private void dismissProgressDialog() {

        // Reading the field into a local gives a stable lock object even if another thread
        // replaces or clears the field.
        ProgressDialog dialog = AppUtils.progressDialog;
        if (dialog != null) {
            synchronized (dialog) {
                try {
                    AppUtils.progressDialog.dismiss();
                } catch (final Exception e) {
                    AppLog.log(LogServices.LogSeverity.Warning, "Failed dismissing dialog", e);
                } finally {
                    // Clearing the field in finally makes later calls skip dismissal even when
                    // dismiss threw.
                    AppUtils.progressDialog = null;
                }
            }
        }

    }

    private void runBleScan() {
        // Name the thread by scan state
        Thread.currentThread().setName("BLEScanActive");

        // The class-wide lock stops two scan tasks from clearing results and starting scans at the
        // same time.
        synchronized(BackgroundTask.class) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            AppLog.debug("Start BLE scan [BluetoothEnabled=" + bluetoothAdapter.isEnabled() + "]");

            // When Bluetooth is off, no scan starts and no report is scheduled.
            if(bluetoothAdapter.isEnabled()) {
                // Mark scan as running
                IBeaconBleTrigger.scanning = Boolean.TRUE;
                IBeaconBleTrigger.clearScanResults();
                // Results were cleared just before this, so the report holds only devices from
                // this scan.
                bluetoothAdapter.getBluetoothLeScanner().startScan(IBeaconBleTrigger.scanCallback);

                // Finish the scan after 10 seconds
                IBeaconBleTrigger.scanExecutor.schedule(new BackgroundTask(4), 10000L, TimeUnit.MILLISECONDS);
            }
        }
    }

    private void reportScanFinished() {
        // The raw Hashtable's values are cast to BleScanResult below.
        Hashtable scanResults = IBeaconBleTrigger.scanResults;
        // The results table stays locked while the scan is stopped and the results are serialized.
        synchronized(scanResults) {
            // Stop LE scan
            IBeaconBleTrigger.stopScan();

            // Collect all results as JSON
            JSONArray scanResultsJsonArray = new JSONArray();
            for (BleScanResult scanResult: (Collection<BleScanResult>) scanResults.values()) {
                try {
                    // A result that fails to serialize is logged and left out, while the others
                    // are still included.
                    scanResultsJsonArray.put(scanResult.toJson());
                } catch (JSONException e) {
                    AppLog.log(LogServices.LogSeverity.Error, "Error serializing LeScanResult", e);
                }
            }

            // Create JSON representation of results
            JSONObject jsonObject = new JSONObject();
            try {
                // The timestamp is in epoch milliseconds and records when the report was built.
                jsonObject.put("timestamp", System.currentTimeMillis());
                jsonObject.put("scanResults", scanResultsJsonArray);

                // Cache as JSON
                AppUtils2.putCachedValue(AppContextHolder.appContext, "ble_scan_results", jsonObject.toString());
            } catch (JSONException e) {
                // If building the object fails, nothing is cached, but the broadcast below is
                // still sent.
                AppLog.log(LogServices.LogSeverity.Error, "Error serializing LeScanResult", e);
            }
            AppLog.verbose("handleScanFinished: " + jsonObject.toString());

            // Post intent to all registered receivers
            Intent intent = new Intent("com.lorlara.dornerio.LE_SCAN_FINISHED");
            // The broadcast carries only the results array, not the timestamp.
            intent.putExtra("scan_result", scanResultsJsonArray.toString());
            // A local broadcast reaches only receivers registered inside this app process.
            LocalBroadcastManager.getInstance(AppContextHolder.appContext).sendBroadcast(intent);
        }

        // Name the thread by scan state
        Thread.currentThread().setName("BLEScanIdle");
    }
}
