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

/**
 * One cell identity. GSM uses mcc, mnc, lac and cid; CDMA uses mcc, systemId, networkId and
 * baseStationId. -1 means unset.
 */
public final class CellTower {
    public int baseStationId;
    public CellLocationWrapper.CellType cellType;
    public int cid;
    public int lac;
    public int mcc;
    public int mnc;
    public int networkId;
    public int systemId;
    
    /**
     * UNKNOWN is always invalid. For GSM and CDMA, each of the four fields for that type must not
     * be -1, 0 or Integer.MAX_VALUE. Any other type passes.
     */
    public final boolean isValid() {
        boolean z;
        boolean z2 = false;
        if (CellLocationWrapper.CellType.UNKNOWN == this.cellType) {
            return false;
        }
        if (CellLocationWrapper.CellType.GSM == this.cellType) {
            if (this.mcc == -1 || this.mnc == -1 || this.lac == -1 || this.cid == -1 || this.mcc == 0 || this.mnc == 0 || this.lac == 0 || this.cid == 0) {
                z = true;
            } else {
                z = false;
            }
            if (this.mcc == Integer.MAX_VALUE || this.mnc == Integer.MAX_VALUE || this.lac == Integer.MAX_VALUE || this.cid == Integer.MAX_VALUE) {
                z2 = true;
            }
            if (z || z2) {
                return false;
            }
        }
        if (CellLocationWrapper.CellType.CDMA == this.cellType) {
            if (this.mcc == -1 || this.systemId == -1 || this.networkId == -1 || this.baseStationId == -1 || this.mcc == 0 || this.systemId == 0 || this.networkId == 0 || this.baseStationId == 0) {
                z = true;
            } else {
                z = false;
            }
            if (this.mcc == Integer.MAX_VALUE || this.systemId == Integer.MAX_VALUE || this.networkId == Integer.MAX_VALUE || this.baseStationId == Integer.MAX_VALUE) {
                z2 = true;
            }
            if (z || z2) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Compares only the fields for this tower's type; two UNKNOWN towers are equal.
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
    
    /**
     * The output is read back by CellTower(String). "UNKNOWN" has no ';' and so parses back with
     * all defaults.
     */
    @Override
    public final String toString() {
        if (CellLocationWrapper.CellType.GSM == this.cellType) {
            return ActionUtils.newBuilder(ActionUtils.appendIntThenString(ActionUtils.newBuilder(ActionUtils.appendIntThenString(ActionUtils.newBuilder(ActionUtils.appendIntThenString(new StringBuilder("GSM;"), ":", this.mcc)), ":", this.mnc)), ":", this.lac)).append(this.cid).toString();
        } else if (CellLocationWrapper.CellType.CDMA == this.cellType) {
            return ActionUtils.newBuilder(ActionUtils.appendIntThenString(ActionUtils.newBuilder(ActionUtils.appendIntThenString(ActionUtils.newBuilder(ActionUtils.appendIntThenString(new StringBuilder("CDMA;"), ":", this.mcc)), ":", this.systemId)), ":", this.networkId)).append(this.baseStationId).toString();
        } else {
            return "UNKNOWN";
        }
    }
    
    /**
     * Expects "TYPE;n:n:n:n". Without a ';' the tower stays UNKNOWN. An unknown type name throws
     * before cellType is set, so it also stays UNKNOWN.
     */
    public CellTower(String str) {
        this.cellType = CellLocationWrapper.CellType.UNKNOWN;
        this.mcc = -1;
        this.mnc = -1;
        this.lac = -1;
        this.cid = -1;
        this.systemId = -1;
        this.networkId = -1;
        this.baseStationId = -1;
        if (str != null) {
            try {
                int indexOf = str.indexOf(";");
                if (indexOf > -1) {
                    this.cellType = CellLocationWrapper.CellType.valueOf(str.substring(0, indexOf));
                    // Missing parts throw after the earlier fields are set. "GSM;1:2" keeps mcc=1
                    // and mnc=2 but lac and cid stay -1, so isValid rejects it.
                    String[] split = str.substring(indexOf + 1).split(":");
                    this.mcc = Integer.parseInt(split[0]);
                    if (CellLocationWrapper.CellType.GSM == this.cellType) {
                        this.mnc = Integer.parseInt(split[1]);
                        this.lac = Integer.parseInt(split[2]);
                        this.cid = Integer.parseInt(split[3]);
                    } else if (CellLocationWrapper.CellType.CDMA == this.cellType) {
                        this.systemId = Integer.parseInt(split[1]);
                        this.networkId = Integer.parseInt(split[2]);
                        this.baseStationId = Integer.parseInt(split[3]);
                    }
                }
            } catch (Exception e) {
                ActionUtils.logError("Error deserializing cell data {data=", str, "}", e);
            }
        }
    }
    
    /**
     * Only GSM and CDMA locations are read; any other CellLocation, or null, stays UNKNOWN.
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
            int i = -1;
            int i2 = -1;
            Context context = AppContextHolder.appContext;
            if (context != null) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService("phone");
                if (telephonyManager != null) {
                    String networkOperator = telephonyManager.getNetworkOperator();
                    // An empty or missing operator string leaves mcc and mnc at -1, which isValid
                    // rejects.
                    if (networkOperator != null && networkOperator.length() > 0) {
                        try {
                            // The first three digits are the MCC and the rest the MNC, so "310260"
                            // gives 310 and 260. If only the MNC parse fails, the MCC is kept.
                            i = Integer.parseInt(networkOperator.substring(0, 3));
                            i2 = Integer.parseInt(networkOperator.substring(3));
                        } catch (Exception e) {
                            AppLog.error("Error extracting MCC or MNC from {networkOperator=" + networkOperator + ", MCC=" + i + ", MNC=" + -1 + ", phoneType=" + telephonyManager.getPhoneType() + "}", e);
                        }
                    }
                }
            }
            if (GsmCellLocation.class.isInstance(cellLocation)) {
                this.cellType = CellLocationWrapper.CellType.GSM;
                GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
                this.mcc = i;
                this.mnc = i2;
                this.lac = gsmCellLocation.getLac();
                this.cid = gsmCellLocation.getCid();
            } else if (CdmaCellLocation.class.isInstance(cellLocation)) {
                this.cellType = CellLocationWrapper.CellType.CDMA;
                CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
                this.mcc = i;
                this.systemId = cdmaCellLocation.getSystemId();
                this.networkId = cdmaCellLocation.getNetworkId();
                this.baseStationId = cdmaCellLocation.getBaseStationId();
            }
        }
    }
    
    /**
     * What i2 to i4 mean depends on the type; for other types only mcc is set.
     */
    public CellTower(CellLocationWrapper.CellType cellLocationWrapper$CellType, int i, int i2, int i3, int i4) {
        this.mnc = -1;
        this.lac = -1;
        this.cid = -1;
        this.systemId = -1;
        this.networkId = -1;
        this.baseStationId = -1;
        this.cellType = cellLocationWrapper$CellType;
        this.mcc = i;
        if (CellLocationWrapper.CellType.GSM == cellLocationWrapper$CellType) {
            this.mnc = i2;
            this.lac = i3;
            this.cid = i4;
        } else if (CellLocationWrapper.CellType.CDMA == cellLocationWrapper$CellType) {
            this.systemId = i2;
            this.networkId = i3;
            this.baseStationId = i4;
        }
    }

    /**
     * Fields keep Java defaults: cellType is null and every number is 0, unlike the -1 defaults of
     * the other constructors.
     */
    public CellTower() {}
}
