/*
 * Holds one contact name, stored under the JSON key "name", and rejects a null name.
 */
package com.intel.context.item.call;

import com.google.gson.annotations.SerializedName;

public class ContactInfo {

    @SerializedName("name")
    String mName;

    public ContactInfo(String name){
        setName(name);
    }

    public final void setName(String name){
        if(name==null){
            throw new IllegalArgumentException("contactInfo 'name' parameter can not be null");
        }
        mName = name;
    }

    public final String getName(){
        return mName;
    }
}
