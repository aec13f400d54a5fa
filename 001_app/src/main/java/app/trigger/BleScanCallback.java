package app.trigger;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import java.util.List;

import app.core.AppLog;

/**
 * Given to the LE scanner; every result is recorded in IBeaconBleTrigger's shared scan results.
 */
public final class BleScanCallback extends ScanCallback {

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        record(result);
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        for (ScanResult result : results) {
            record(result);
        }
    }

    @Override
    public void onScanFailed(int errorCode) {
        AppLog.warning("BLE scan failed {errorCode=" + errorCode + "}");
    }

    private static void record(ScanResult result) {
        if (result == null || result.getDevice() == null) {
            return;
        }
        ScanRecord scanRecord = result.getScanRecord();
        IBeaconBleTrigger.recordScanResult(result.getDevice(), scanRecord != null ? scanRecord.getBytes() : null, result.getRssi());
    }
}
