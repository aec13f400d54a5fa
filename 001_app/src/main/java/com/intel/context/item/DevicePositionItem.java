/*
 * Context item holding one device-position value, which Gson writes under the key "type";
 * getContextType reports the DEVICE_POSITION identifier.
 */
package com.intel.context.item;

import com.google.gson.annotations.SerializedName;

import com.intel.context.item.deviceposition.DevicePositionType;

/**
 * DevicePositionItem.
 */
public class DevicePositionItem extends Item {

    @SerializedName("type")
    private DevicePositionType mType;

    /**
     * The only constructor needs the value and stores null unchecked; there is no setter.
     */
    public DevicePositionItem(DevicePositionType type) {
        super();
        this.mType = type;
    }

    public DevicePositionType getType() {
        return mType;
    }

    /**
     * Returns the contextype value of the item.
     * 
     * @return item type.
     */
    @Override
    public String getContextType() {
        return ContextType.DEVICE_POSITION.getIdentifier();
    }
}
