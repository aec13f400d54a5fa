/*
 * Carries an optional CFException as an out-parameter of Binder calls. The callee fills it with
 * setE or clearE, and writeToParcel writes a Boolean flag followed by the exception only when the
 * flag is set. readFromParcel reads both in the same order, so the caller can test isEmpty and
 * rethrow getE.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

public class CFExceptionContainer implements Parcelable
{
	/*
	 * Data
	 */
	private CFException exception;
	/**
	 * True only when setE received a non-null exception; it alone decides whether the exception is
	 * written to a parcel.
	 */
	private boolean set;
	
	/*
	 * Constructor
	 */
	public CFExceptionContainer()
	{
		exception = new CFException();
		set = false;
	}
	
	CFExceptionContainer(Parcel in)
	{
		readFromParcel(in);
	}
	
	/**
	 * Tests only the exception field, so a newly constructed container, which holds a new
	 * CFException, reports false until clearE, setE(null) or a read of an unset flag.
	 */
	public boolean isEmpty()
	{
		return exception == null;
	}
	
	/*
	 * Implement the Parcelable interface
	 */
	public static final Parcelable.Creator<CFExceptionContainer> CREATOR = new Parcelable.Creator<CFExceptionContainer>()
	{
		public CFExceptionContainer createFromParcel(Parcel in )
		{
			return new CFExceptionContainer(in);
		}
		 
		public CFExceptionContainer[] newArray(int size)
		{
			return new CFExceptionContainer[size];
		}
	};
	
	public int describeContents()
	{
		return 0;
	}
	
	public CFException getE()
	{
		return exception;
	}
	
	public void clearE()
	{
		set = false;
		exception = null;
	}
	
	public void setE(CFException ex)
	{
		if (ex == null)
			set = false;
		else
			set = true;
		
		exception = ex;
	}
	
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeValue(new Boolean(set));
		if (set)
			dest.writeValue(exception);
	}
	
	public void readFromParcel(Parcel in)
	{
		set = (Boolean)in.readValue(Boolean.class.getClassLoader());
		if (set){
			exception = (CFException)in.readValue(CFException.class.getClassLoader());
		}
        else {
            exception = null;
        }
	}
}
