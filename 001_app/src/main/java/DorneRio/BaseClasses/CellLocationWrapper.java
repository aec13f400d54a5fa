/*
 * Wraps a GSM or CDMA cell identity in one value type that can be built from a serialized string,
 * a CellLocation, a CellInfoGsm, a CellInfoCdma or raw numbers. Every field starts at -1 and the
 * type at UNKNOWN, so a constructor that cannot fill a value leaves that marker, which isValid
 * later rejects. toString writes "TYPE;mcc:a:b:c" and the String constructor parses that form
 * back. serialize writes a shorter form without type and MCC, which the String constructor turns
 * into an UNKNOWN wrapper because it has no ';'. equals, hashCode and isValid look only at the
 * fields that belong to the current cell type.
 */
package DorneRio.BaseClasses;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Services.LogServices;

import android.content.Context;
import android.os.Build;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.Arrays;


/**
 *	This class wraps GSM and CDMA cell locations with a platform agnostic API,
 *	which allows the use of several location and triggering systems with a uniformed cellular model
 */
public class CellLocationWrapper {
	/**
	 * Holds GSM, CDMA or UNKNOWN; it decides which set of fields equals, hashCode, toString and
	 * isValid read.
	 */
	private CellType cellType = CellType.UNKNOWN;
	/**
	 * -1 marks a value that was never set; a GSM wrapper fills mnc, lac and cid, a CDMA one fills
	 * systemId, networkId and baseStationId, and the other set stays -1.
	 */
	private int mcc = -1, mnc = -1, lac = -1, cid = -1, systemId = -1 , networkId = -1, baseStationId = -1;

	/**
	 * Parses the toString form, e.g. "GSM;425:1:100:2001" gives mcc 425, mnc 1, lac 100, cid 2001.
	 * Null or a string without ';' leaves an UNKNOWN wrapper. On a bad type name, missing part or
	 * non-number the error is logged, and fields set before the failure keep their values, e.g.
	 * type GSM with lac still -1.
	 */
	public CellLocationWrapper(String serializedCellLocation) {
		try {
			if (serializedCellLocation != null) {
				int idx = serializedCellLocation.indexOf(";");
				if (idx > -1) {
					// valueOf is case-sensitive and throws on any name outside the enum, which the
					// catch below logs.
					cellType = CellType.valueOf(serializedCellLocation.substring(0,idx)); 
					String[] cellData = serializedCellLocation.substring(idx+1).split(":");
					mcc = Integer.parseInt(cellData[0]);
					if (CellType.GSM == cellType) {
						mnc = Integer.parseInt(cellData[1]);
						lac = Integer.parseInt(cellData[2]);
						cid = Integer.parseInt(cellData[3]);
					} else if (CellType.CDMA == cellType) {
						systemId = Integer.parseInt(cellData[1]);
						networkId = Integer.parseInt(cellData[2]);
						baseStationId = Integer.parseInt(cellData[3]);
					}
				}
			}
		} catch(Exception e) {
			LogServices.error("Error deserializing cell data {data=" + serializedCellLocation + "}", e);
		}
	}

    public int getBaseStationId() {
        return baseStationId;
    }

    public int getCid() {
        return cid;
    }

    public enum CellType {GSM, CDMA, UNKNOWN};
	
	public CellType getCellType() {
		return cellType;
	}

    /**
	 * Short cell identifier without the cell type and MCC
	 */
    public String serialize() {
		StringBuilder sb = new StringBuilder();
		sb.append(CellType.UNKNOWN.name());
		if (CellType.GSM == cellType) {
			sb.setLength(0);
			sb.append(lac);
			sb.append(":");
			sb.append(cid);
		} else if (CellType.CDMA == cellType) {
			sb.setLength(0);
			sb.append(systemId);
			sb.append(":");
			sb.append(networkId);
			sb.append(":");
			sb.append(baseStationId);
		}
		return sb.toString();
	}

    public int getLac() {
        return lac;
    }


    /**
	 * Receives a CellLocation object that provides the basic cell data,
	 * and the MCC/MNC is extracted from the phone's network operator.
	 */
	public CellLocationWrapper(CellLocation cellLocationObj) {
		// A null location leaves an UNKNOWN wrapper; other CellLocation subtypes also stay UNKNOWN
		// after MCC and MNC are read.
		if (cellLocationObj != null) {
			// Locals keep -1 if there is no context, no TelephonyManager or no operator string.
			int mcc = -1;
			int mnc = -1;

            Context context = AppContextHolder.appContext;
            if (context != null) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    String networkOperator = telephonyManager.getNetworkOperator();

                    if (networkOperator != null && networkOperator.length() > 0) {
                        try {
                            // The operator string is MCC in the first three characters followed by
                            // MNC, e.g. "310260" gives 310 and 260. A shorter or non-numeric
                            // string throws; an MCC parsed before the MNC failure is kept.
                            mcc = Integer.parseInt(networkOperator.substring(0, 3));
                            mnc = Integer.parseInt(networkOperator.substring(3));
                        } catch (Exception e) {
                            LogServices.error("Error extracting MCC or MNC from {networkOperator=" + networkOperator + ", MCC=" + mcc + ", MNC=" + mnc + ", phoneType=" + telephonyManager.getPhoneType() + "}", e);
                        }
                    }
                }
            }

            if (GsmCellLocation.class.isInstance(cellLocationObj)) {
				GsmCellLocation location = (GsmCellLocation)cellLocationObj;
				cellType = CellType.GSM;
				this.mcc = mcc;
				this.mnc = mnc;
				this.lac = location.getLac();
				this.cid = location.getCid();
			} else if (CdmaCellLocation.class.isInstance(cellLocationObj)) {
				CdmaCellLocation location = (CdmaCellLocation)cellLocationObj;
				cellType = CellType.CDMA;
				// CDMA stores only the MCC; mnc stays -1 because equals and hashCode do not use it
				// for CDMA.
				this.mcc = mcc;
				this.systemId = location.getSystemId();
				this.networkId = location.getNetworkId();
				this.baseStationId = location.getBaseStationId();
			}
		}
	}


	
	/**
	 * For CDMA the mnc, lac and cid arguments are stored as systemId, networkId and baseStationId,
	 * the same positions toString uses. For UNKNOWN only mcc is stored.
	 */
	public CellLocationWrapper(CellType cellType, int mcc, int mnc, int lac, int cid) {
		this.cellType = cellType;
		this.mcc = mcc;
		if (CellType.GSM == cellType) {
			this.mnc = mnc;
			this.lac = lac;
			this.cid = cid;
		} else if (CellType.CDMA == cellType) {
			this.systemId = mnc;
			this.networkId = lac;
			this.baseStationId = cid;
		}
	}
	
	public CellLocationWrapper(CellInfoGsm gsmCell) {
		cellType = CellType.GSM;

        // From API 28 MCC and MNC come as strings; a null or non-numeric string is logged as a
        // warning and leaves -1, or keeps the MCC if only the MNC fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                mcc = Integer.parseInt(gsmCell.getCellIdentity().getMccString());
                mnc = Integer.parseInt(gsmCell.getCellIdentity().getMncString());
            }
            catch (Exception ex) {
                LogServices.warning("Failed parsing MCC/MNC [" + gsmCell.toString() + "]", ex);
            }
        } else {
            mcc = gsmCell.getCellIdentity().getMcc();
            mnc = gsmCell.getCellIdentity().getMnc();
        }

		lac = gsmCell.getCellIdentity().getLac();
		cid = gsmCell.getCellIdentity().getCid();
	}
	
	public CellLocationWrapper(CellInfoCdma cdmaCell) {
		cellType = CellType.CDMA;

        // The MCC comes from the operator string's first three digits, as in the CellLocation
        // constructor; a failure leaves -1.
        int mcc = -1;
        Context context = AppContextHolder.appContext;
        if (context != null) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                String networkOperator = telephonyManager.getNetworkOperator();
                if (networkOperator != null && networkOperator.length() > 0) {
                    try {
                        mcc = Integer.parseInt(networkOperator.substring(0, 3));
                    } catch (Exception e) {
                        LogServices.error("Error extracting MCC from {networkOperator=" + networkOperator + ", MCC=" + mcc + ", phoneType=" + telephonyManager.getPhoneType() + "}", e);
                    }
                }
            }
        }
        this.mcc = mcc;
		systemId = cdmaCell.getCellIdentity().getSystemId();
		networkId = cdmaCell.getCellIdentity().getNetworkId();
		baseStationId = cdmaCell.getCellIdentity().getBasestationId();
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(CellType.UNKNOWN.name());
		if (CellType.GSM == cellType) {
			sb.setLength(0);
			sb.append(CellType.GSM.name());
			sb.append(";");
			sb.append(mcc);
			sb.append(":");
			sb.append(mnc);
			sb.append(":");
			sb.append(lac);
			sb.append(":");
			sb.append(cid);
		} else if (CellType.CDMA == cellType) {
			sb.setLength(0);
			sb.append(CellType.CDMA.name());
			sb.append(";");
			sb.append(mcc);
			sb.append(":");
			sb.append(systemId);
			sb.append(":");
			sb.append(networkId);
			sb.append(":");
			sb.append(baseStationId);
		}
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {	
		boolean equal = false;
		if (o != null && CellLocationWrapper.class.isInstance(o)) {
			CellLocationWrapper obj = (CellLocationWrapper)o;
			if (CellType.GSM == cellType) {
				if (cellType == obj.cellType &&
					mcc == obj.mcc && // Make sure the MCC values are equal
					mnc == obj.mnc &&
					lac == obj.lac && // Make sure the LAC values are equal
					cid == obj.cid) {
					equal = true;
				}
			} else if  (CellType.CDMA == cellType) {
				if (cellType == obj.cellType &&
						mcc == obj.mcc && 	                        // Make sure the MCC values are equal
						systemId == obj.systemId &&
						networkId == obj.networkId &&
						baseStationId == obj.baseStationId) {
						equal = true;
					}
			} else if (CellType.UNKNOWN == cellType) {
				if (CellType.UNKNOWN == obj.cellType) {
					equal = true;
				}
			} 
		}
		return equal;
	}

	@Override
	public int hashCode() {
		// Hashes the same fields equals compares, led by the type ordinal, so equal wrappers get
		// equal hashes; every UNKNOWN wrapper hashes to its ordinal.
		if (CellType.GSM == cellType) {
			return Arrays.hashCode(new int[] {CellType.GSM.ordinal(), mcc, mnc, lac, cid});
		} else if (CellType.CDMA == cellType) {
			return Arrays.hashCode(new int[] {CellType.CDMA.ordinal(), mcc, systemId, networkId, baseStationId});
		}
		return CellType.UNKNOWN.ordinal();
	}

	public int getMcc() {
		return mcc;
	}

	public int getMnc() {
		return mnc;
	}

	public int getNetworkId() {
		return networkId;
	}

	public int getSystemId() {
		return systemId;
	}
	
	public boolean isValid() {
		// UNKNOWN is never valid. GSM and CDMA need all four of their values set to something
		// other than -1, 0 or Integer.MAX_VALUE, the value Android reports for an unavailable cell
		// field.
		boolean valid = false;
		if (CellType.UNKNOWN != cellType) {
			// Cell types other than GSM and CDMA have no data to check
			if (CellType.GSM != cellType && CellType.CDMA != cellType) {
				valid = true;
			}
			if (CellType.GSM == cellType) {
				if (mcc != -1 && 
					mnc != -1 && 
					lac != -1 && 
					cid != -1 && 
					mcc != 0 && 
					mnc != 0 && 
					lac != 0 && 
					cid != 0 && 
					mcc != Integer.MAX_VALUE && 
					mnc != Integer.MAX_VALUE && 
					lac != Integer.MAX_VALUE && 
					cid != Integer.MAX_VALUE) {
					valid = true;
				}
			}
			if (CellType.CDMA == cellType) {
				if (mcc != -1 &&
                        systemId != -1 &&
                        networkId != -1 &&
                        baseStationId != -1 &&
                        mcc != 0 &&
						systemId != 0 &&
                        networkId != 0 &&
                        baseStationId != 0 &&
                        mcc != Integer.MAX_VALUE &&
                        systemId != Integer.MAX_VALUE &&
                        networkId != Integer.MAX_VALUE &&
                        baseStationId != Integer.MAX_VALUE) {
					valid = true;
				}
			}
		}
		return valid;
	}
}
