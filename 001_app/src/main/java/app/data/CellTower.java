/*
 * Identifies one mobile cell, either GSM by country code, network code, area code and cell id, or
 * CDMA by country code and system, network and base station ids. Instances come from a live
 * Android CellLocation, from explicit values, or from the "TYPE;a:b:c:d" text that the string
 * constructor reads. The fields of the other cell type stay -1. isValid decides whether a parsed
 * cell is kept, and equals compares only the fields that belong to the cell's type.
 */
package app.data;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.CellLocationWrapper;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import app.core.AppLog;
import app.tasks.ActionUtils;

public final class CellTower {
    /**
     * mcc is shared by both types; mnc, lac and cid are GSM only, while systemId, networkId and
     * baseStationId are CDMA only.
     */
    public int baseStationId;
    public CellLocationWrapper.CellType cellType;
    public int cid;
    public int lac;
    public int mcc;
    public int mnc;
    public int networkId;
    public int systemId;
    
    /**
     * Rejects UNKNOWN cells and any GSM or CDMA cell with a used field that is -1 (unset), 0, or
     * Integer.MAX_VALUE, which Android reports for unavailable values; any other cell type passes.
     * For CDMA, mnc is not checked.
     */
    public final boolean isValid() {
        boolean hasUnsetField;
        boolean hasUnavailableField = false;
        if (CellLocationWrapper.CellType.UNKNOWN == this.cellType) {
            return false;
        }
        if (CellLocationWrapper.CellType.GSM == this.cellType) {
            // E.g. a GSM cell 310:260:0:5678 fails because lac is 0.
            if (this.mcc == -1 || this.mnc == -1 || this.lac == -1 || this.cid == -1 || this.mcc == 0 || this.mnc == 0 || this.lac == 0 || this.cid == 0) {
                hasUnsetField = true;
            } else {
                hasUnsetField = false;
            }
            if (this.mcc == Integer.MAX_VALUE || this.mnc == Integer.MAX_VALUE || this.lac == Integer.MAX_VALUE || this.cid == Integer.MAX_VALUE) {
                hasUnavailableField = true;
            }
            if (hasUnsetField || hasUnavailableField) {
                return false;
            }
        }
        if (CellLocationWrapper.CellType.CDMA == this.cellType) {
            if (this.mcc == -1 || this.systemId == -1 || this.networkId == -1 || this.baseStationId == -1 || this.mcc == 0 || this.systemId == 0 || this.networkId == 0 || this.baseStationId == 0) {
                hasUnsetField = true;
            } else {
                hasUnsetField = false;
            }
            if (this.mcc == Integer.MAX_VALUE || this.systemId == Integer.MAX_VALUE || this.networkId == Integer.MAX_VALUE || this.baseStationId == Integer.MAX_VALUE) {
                hasUnavailableField = true;
            }
            if (hasUnsetField || hasUnavailableField) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Two cells are equal when their types match and the four values used by that type match; two
     * UNKNOWN cells are always equal whatever their fields hold.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == null || !CellTower.class.isInstance(obj)) {
            return false;
        }
        CellTower cellTower = (CellTower) obj;
        if (CellLocationWrapper.CellType.GSM == this.cellType) {
            if (this.cellType != cellTower.cellType || this.mcc != cellTower.mcc || this.mnc != cellTower.mnc || this.lac != cellTower.lac || this.cid != cellTower.cid) {
                return false;
            }
            return true;
        } else if (CellLocationWrapper.CellType.CDMA == this.cellType) {
            if (this.cellType != cellTower.cellType || this.mcc != cellTower.mcc || this.systemId != cellTower.systemId || this.networkId != cellTower.networkId || this.baseStationId != cellTower.baseStationId) {
                return false;
            }
            return true;
        } else if (CellLocationWrapper.CellType.UNKNOWN != this.cellType || CellLocationWrapper.CellType.UNKNOWN != cellTower.cellType) {
            return false;
        } else {
            return true;
        }
    }
    
    @Override
    public final String toString() {
        // Writes the type name and ";" followed by the four type-specific numbers joined by ":",
        // mcc first; any other type writes "UNKNOWN".
        if (CellLocationWrapper.CellType.GSM == this.cellType) {
            return ActionUtils.newBuilder(ActionUtils.appendIntThenString(ActionUtils.newBuilder(ActionUtils.appendIntThenString(ActionUtils.newBuilder(ActionUtils.appendIntThenString(new StringBuilder("GSM;"), ":", this.mcc)), ":", this.mnc)), ":", this.lac)).append(this.cid).toString();
        } else if (CellLocationWrapper.CellType.CDMA == this.cellType) {
            return ActionUtils.newBuilder(ActionUtils.appendIntThenString(ActionUtils.newBuilder(ActionUtils.appendIntThenString(ActionUtils.newBuilder(ActionUtils.appendIntThenString(new StringBuilder("CDMA;"), ":", this.mcc)), ":", this.systemId)), ":", this.networkId)).append(this.baseStationId).toString();
        } else {
            return "UNKNOWN";
        }
    }
    
    /**
     * Starts from UNKNOWN with every number -1 and fills in what the text supplies; text without
     * ";" stays UNKNOWN.
     */
    public CellTower(String serialized) {
        this.cellType = CellLocationWrapper.CellType.UNKNOWN;
        this.mcc = -1;
        this.mnc = -1;
        this.lac = -1;
        this.cid = -1;
        this.systemId = -1;
        this.networkId = -1;
        this.baseStationId = -1;
        if (serialized != null) {
            // Parse errors are logged and swallowed, keeping the fields parsed so far:
            // "GSM;310:260" sets the type, mcc and mnc, then fails on the third value, so lac and
            // cid stay -1 and isValid rejects the cell.
            try {
                int separatorIndex = serialized.indexOf(";");
                if (separatorIndex > -1) {
                    // An unknown type name makes valueOf throw, which the catch below handles.
                    this.cellType = CellLocationWrapper.CellType.valueOf(serialized.substring(0, separatorIndex));
                    String[] values = serialized.substring(separatorIndex + 1).split(":");
                    // For types other than GSM and CDMA only mcc is read.
                    this.mcc = Integer.parseInt(values[0]);
                    if (CellLocationWrapper.CellType.GSM == this.cellType) {
                        this.mnc = Integer.parseInt(values[1]);
                        this.lac = Integer.parseInt(values[2]);
                        this.cid = Integer.parseInt(values[3]);
                    } else if (CellLocationWrapper.CellType.CDMA == this.cellType) {
                        this.systemId = Integer.parseInt(values[1]);
                        this.networkId = Integer.parseInt(values[2]);
                        this.baseStationId = Integer.parseInt(values[3]);
                    }
                }
            } catch (Exception e) {
                ActionUtils.logError("Error deserializing cell data {data=", serialized, "}", e);
            }
        }
    }
    
    /**
     * Takes the country and network codes from the telephony network operator and the remaining
     * ids from the given location.
     */
    public CellTower(CellLocation cellLocation) {
        this.cellType = CellLocationWrapper.CellType.UNKNOWN;
        this.mcc = -1;
        this.mnc = -1;
        this.lac = -1;
        this.cid = -1;
        this.systemId = -1;
        this.networkId = -1;
        this.baseStationId = -1;
        if (cellLocation != null) {
            int operatorMcc = -1;
            int operatorMnc = -1;
            Context context = AppContextHolder.appContext;
            if (context != null) {
                // "phone" is the telephony service name; without a context or manager, mcc and mnc
                // stay -1, so a GSM cell built this way fails isValid.
                TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService("phone");
                if (telephonyManager != null) {
                    String networkOperator = telephonyManager.getNetworkOperator();
                    if (networkOperator != null && networkOperator.length() > 0) {
                        try {
                            // The operator string is the MCC then the MNC, e.g. "310260" gives mcc
                            // 310 and mnc 260; a string shorter than three characters or with
                            // non-digits throws, and any value already parsed is kept.
                            operatorMcc = Integer.parseInt(networkOperator.substring(0, 3));
                            operatorMnc = Integer.parseInt(networkOperator.substring(3));
                        } catch (Exception e) {
                            AppLog.error("Error extracting MCC or MNC from {networkOperator=" + networkOperator + ", MCC=" + operatorMcc + ", MNC=" + -1 + ", phoneType=" + telephonyManager.getPhoneType() + "}", e);
                        }
                    }
                }
            }
            // Location classes other than GSM and CDMA leave the cell UNKNOWN with every field -1.
            if (GsmCellLocation.class.isInstance(cellLocation)) {
                this.cellType = CellLocationWrapper.CellType.GSM;
                GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
                this.mcc = operatorMcc;
                this.mnc = operatorMnc;
                this.lac = gsmCellLocation.getLac();
                this.cid = gsmCellLocation.getCid();
            } else if (CdmaCellLocation.class.isInstance(cellLocation)) {
                this.cellType = CellLocationWrapper.CellType.CDMA;
                CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
                // CDMA uses only the mcc from the operator string.
                this.mcc = operatorMcc;
                this.systemId = cdmaCellLocation.getSystemId();
                this.networkId = cdmaCellLocation.getNetworkId();
                this.baseStationId = cdmaCellLocation.getBaseStationId();
            }
        }
    }
    
    /**
     * What mncOrSystemId, lacOrNetworkId and cidOrBaseStationId mean depends on the type; for other
     * types only mcc is set.
     */
    public CellTower(CellLocationWrapper.CellType type, int countryCode, int mncOrSystemId, int lacOrNetworkId, int cidOrBaseStationId) {
        this.mnc = -1;
        this.lac = -1;
        this.cid = -1;
        this.systemId = -1;
        this.networkId = -1;
        this.baseStationId = -1;
        this.cellType = type;
        this.mcc = countryCode;
        if (CellLocationWrapper.CellType.GSM == type) {
            this.mnc = mncOrSystemId;
            this.lac = lacOrNetworkId;
            this.cid = cidOrBaseStationId;
        } else if (CellLocationWrapper.CellType.CDMA == type) {
            this.systemId = mncOrSystemId;
            this.networkId = lacOrNetworkId;
            this.baseStationId = cidOrBaseStationId;
        }
    }

    /**
     * Leaves cellType null and every number 0, unlike the other constructors, which start from
     * UNKNOWN and -1.
     */
    public CellTower() {}
}
