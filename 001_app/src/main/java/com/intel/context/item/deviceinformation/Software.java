/*
 * Records an operating system's type and version, both required, with Gson names for each field.
 * The constructor routes both through setters that throw IllegalArgumentException on null, type
 * checked first, so the getters return stored values without further checks.
 */
package com.intel.context.item.deviceinformation;

import com.google.gson.annotations.SerializedName;

public class Software {

    @SerializedName("osVersion")
    private String mOsVersion;

    @SerializedName("osType")
    private String mOsType;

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
