/*
 * Broadcast receiver serving one of two roles for an iBeacon/BLE trigger, chosen by type at
 * construction. Type 0 follows the Bluetooth adapter: turning off clears the trigger's active flag
 * and turning on reloads it from cache. Every other type reads a JSON array of scan results from
 * the intent, lets the trigger evaluate it, and fires the trigger's listener when the evaluation
 * returns true.
 */
package app.trigger;

import DorneRio.Services.LogServices.LogSeverity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AppLog;

import org.json.JSONArray;
import org.json.JSONException;

public final class BluetoothScanReceiver extends BroadcastReceiver {

    // 0 handles Bluetooth adapter state changes, any other value handles scan results
    public final int type;
    public final IBeaconBleTrigger trigger;

    public BluetoothScanReceiver(IBeaconBleTrigger trigger, int type) {
        this.type = type;
        this.trigger = trigger;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.type) {
            case 0:
                String action = intent.getAction();
                if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
                    int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1);
                    IBeaconBleTrigger bluetoothTrigger = this.trigger;
                    // Only STATE_OFF and STATE_ON are handled; the turning-on and turning-off
                    // states leave active unchanged.
                    if (state == BluetoothAdapter.STATE_OFF) {
                        bluetoothTrigger.active = false;
                    } else if (state == BluetoothAdapter.STATE_ON) {
                        bluetoothTrigger.loadActiveFromCache(context);
                    }
                }
                return;
            default:
                IBeaconBleTrigger scanTrigger = this.trigger;
                String scanResultJson = intent.getStringExtra("scan_result");
                // A missing scan_result extra is ignored without logging; a string that is not a
                // JSON array is logged as an error and dropped, so neither case launches the
                // trigger.
                if (scanResultJson != null) {
                    try {
                        if (scanTrigger.evaluateScanResults(new JSONArray(scanResultJson))) {
                            scanTrigger.listener.onTriggerLaunched(scanTrigger);
                        }
                    } catch (JSONException e) {
                        AppLog.log(LogSeverity.Error, "Error deserialize scan result json from intent", e);
                    }
                }
                return;
        }
    }
}
