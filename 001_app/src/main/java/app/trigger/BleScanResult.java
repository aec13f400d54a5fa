package app.trigger;

import android.bluetooth.BluetoothDevice;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One BLE device seen in a scan: its address, RSSI (averaged by IBeaconBleTrigger.recordScanResult)
 * and raw advertisement record, with the iBeacon fields when the record is an iBeacon one.
 * Results are passed between the scanner and the triggers as JSON, where the device itself is not
 * kept: address holds its MAC address.
 */
public final class BleScanResult {

    /** The iBeacon identity parsed from an advertisement record. */
    public static final class IBeacon {
        public String uuid;
        public int major;
        public int minor;
        public int txPower;
    }

    public BluetoothDevice device;
    public String address;
    public int rssi;
    public byte[] scanRecord;
    public IBeacon iBeacon;

    public BleScanResult(BluetoothDevice device, byte[] scanRecord, int rssi) {
        this.device = device;
        this.address = device != null ? device.getAddress() : null;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
        this.iBeacon = parseIBeacon(scanRecord);
    }

    public BleScanResult(JSONObject json) throws JSONException {
        this.device = null;
        this.address = json.optString("address", null);
        this.rssi = json.getInt("rssi");
        String record = json.optString("scanRecord", null);
        this.scanRecord = record != null ? Base64.decode(record, Base64.NO_WRAP) : null;
        this.iBeacon = parseIBeacon(this.scanRecord);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("address", device != null ? device.getAddress() : address);
        json.put("rssi", rssi);
        if (scanRecord != null) {
            json.put("scanRecord", Base64.encodeToString(scanRecord, Base64.NO_WRAP));
        }
        return json;
    }

    /**
     * Estimated distance in meters from the RSSI and the beacon's calibrated power at 1 m, or -1
     * when the record carries no calibrated power.
     */
    public double distance() {
        if (iBeacon == null || iBeacon.txPower == 0 || rssi == 0) {
            return -1.0d;
        }
        double ratio = (rssi * 1.0d) / iBeacon.txPower;
        if (ratio < 1.0d) {
            return Math.pow(ratio, 10.0d);
        }
        return 0.89976d * Math.pow(ratio, 7.7095d) + 0.111d;
    }

    /**
     * Looks for manufacturer data (AD type 0xFF) with Apple's company id 0x004C followed by the
     * iBeacon prefix 0x02 0x15, a 16-byte UUID, major, minor and the calibrated power.
     */
    public static IBeacon parseIBeacon(byte[] record) {
        if (record == null) {
            return null;
        }
        int pos = 0;
        while (pos < record.length) {
            int length = record[pos] & 0xFF;
            if (length == 0 || pos + length >= record.length) {
                break;
            }
            int type = record[pos + 1] & 0xFF;
            if (type == 0xFF && length >= 26
                    && (record[pos + 2] & 0xFF) == 0x4C && (record[pos + 3] & 0xFF) == 0x00
                    && (record[pos + 4] & 0xFF) == 0x02 && (record[pos + 5] & 0xFF) == 0x15) {
                IBeacon beacon = new IBeacon();
                StringBuilder uuid = new StringBuilder();
                for (int i = 0; i < 16; i++) {
                    if (i == 4 || i == 6 || i == 8 || i == 10) {
                        uuid.append('-');
                    }
                    uuid.append(String.format("%02x", record[pos + 6 + i] & 0xFF));
                }
                beacon.uuid = uuid.toString();
                beacon.major = ((record[pos + 22] & 0xFF) << 8) | (record[pos + 23] & 0xFF);
                beacon.minor = ((record[pos + 24] & 0xFF) << 8) | (record[pos + 25] & 0xFF);
                beacon.txPower = record[pos + 26];
                return beacon;
            }
            pos += length + 1;
        }
        return null;
    }

    @Override
    public String toString() {
        return "BleScanResult{address=" + (device != null ? device.getAddress() : address) + ", rssi=" + rssi
                + (iBeacon != null ? ", uuid=" + iBeacon.uuid + ", major=" + iBeacon.major + ", minor=" + iBeacon.minor : "") + "}";
    }
}
