package com.intel.context.item.deviceinformation;

import aj.b_2;

public class Software {

    @b_2(a = "osVersion")
    private String mOsVersion;

    @b_2(a = "osType")
    private String mOsType;

    /**
     * Both fields are required. osType is checked before osVersion, so if both are null the error
     * names osType.
     */
    public Software(String osType, String osVersion) {
        setOsType(osType);
        setOsVersion(osVersion);
    }

    public final void setOsType(String osType) {
        if (osType == null) {
            throw new IllegalArgumentException("Software 'osType' parameter can not be null");
        }
        this.mOsType = osType;
    }

    public final String getOsType() {
        return this.mOsType;
    }

    public final void setOsVersion(String osVersion) {
        if (osVersion == null) {
            throw new IllegalArgumentException("Software 'osVersion' parameter can not be null");
        }
        this.mOsVersion = osVersion;
    }

    public final String getOsVersion() {
        return this.mOsVersion;
    }

}
