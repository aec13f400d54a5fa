package com.intel.context.item.call;

import aj.b_2;

/**
 * Holds a contact name. The constructor and setter reject null but accept an empty string.
 */
public class ContactInfo {

    @b_2(a = "name")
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
