/*
 * Describes one sensor by a required type and an optional name, with Gson names for both fields.
 * The constructor sets only the type through setType, which rejects null with
 * IllegalArgumentException; getName throws NoSuchElementException until setName is given a
 * non-null name.
 */
package com.intel.context.item.deviceinformation;

import com.google.gson.annotations.SerializedName;

import java.util.NoSuchElementException;

/**
 * One sensor information
 */
public class Sensor {

   @SerializedName("type")
   private String mType;
   
   @SerializedName("name")
   private String mName;

    public Sensor(String type) {
        setType(type);
    }

    public final void setType(String type) {
        if(type == null){
           throw new IllegalArgumentException("Sensor 'type' parameter can not be null");
        }
        this.mType = type;
    }

    public final String getType() {
        return this.mType;
    }
    
    public final void setName(String name) {
        this.mName = name;
    }

    public final String getName() {
        if(mName == null){
         throw new NoSuchElementException("Sensor parameter 'name' Unavailable");
        }
        return this.mName;
    }

}
