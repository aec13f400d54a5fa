/*
 * A serializable permission record whose equality depends on its id. With a null id, an object
 * equals only itself; otherwise ids are compared ignoring case, so "ab" matches "AB", while a null
 * id on the other object never matches.
 */
package com.lorvivel.sdk.object;

import java.io.Serializable;
import java.util.ArrayList;

public class Permission implements Serializable{
	private static final long serialVersionUID = 1L;
	private String mId;
	private String mName;
	private String mDisplayName;
	private String mDescription;
	private boolean mGrantedByUser = false;
	private ArrayList<Object> mAssosiatedEvents = new ArrayList<Object>();
	
	
	public final void setName(String name){
		mName = name;
	}
	
	@Override
	public final boolean equals(Object permission) {
		if(permission == null){
			return false;
		}
		if(permission instanceof Permission){
			return mId == null ? permission == this : mId.equalsIgnoreCase(((Permission)permission).mId);
		}
		else{
			return false;
		}
	}
}
