/*
 * Holds a point in time as a GMT value, an int offset and an unknown flag, and moves it across
 * processes as a Parcelable. writeToParcel writes the flag as a tagged Boolean value, then the
 * long and the int, and readFromParcel must read them in that same order. equals compares all
 * three fields.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

public class DateTime implements Parcelable
{
	/*
	 * Data
	 */
    public boolean unknown;
    public long gmtTime;
    public int offset;
    
	/*
	 * Parcel Constructor
	 */
	DateTime(Parcel in)
	{
		readFromParcel(in);
	}
	
	/*
	 * Constructor
	 */
	public DateTime()
	{
		// Leaves unknown false and offset 0 from field defaults; only gmtTime is set, also to 0.
		setGmtTime(0L);
	}
	
	public DateTime(boolean unknown, long gmtTime, int offset)
	{
		setUnknown(unknown);
		setGmtTime(gmtTime);
		setOffset(offset);
	}
	
	public boolean isUnknown()
	{
		return this.unknown;
	}
	
	public void setUnknown(boolean unknown)
	{
		this.unknown = unknown;
	}
	
	public long getGmtTime()
	{
		return this.gmtTime;
	}
	
	public void setGmtTime(long gmtTime)
	{
		this.gmtTime = gmtTime;
	}
	
	public int getOffset()
	{
		return this.offset;
	}
	
	public void setOffset(int offset)
	{
		this.offset = offset;
	}
	
	/*
	 * Implement the Parcelable interface
	 */
	public static final Parcelable.Creator<DateTime> CREATOR = new Parcelable.Creator<DateTime>()
	{
		public DateTime createFromParcel(Parcel in )
		{
			return new DateTime(in);
		}
		 
		public DateTime[] newArray(int size)
		{
			return new DateTime[size];
		}
	};
	
	public int describeContents()
	{
		return 0;
	}
	
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeValue(new Boolean(unknown));
		dest.writeLong(gmtTime);
		dest.writeInt(offset);
	}
	
	private void readFromParcel(Parcel in)
	{
		// readValue returns the Boolean written by writeValue, which is then unboxed into the
		// field.
		unknown = (Boolean)in.readValue(Boolean.class.getClassLoader());
		gmtTime = in.readLong();
		offset = in.readInt();
	}
	
	/*
	 * Override Equals method
	 */
	@Override
	public boolean equals(Object dateT)
	{
		boolean retVal;
		if (this == dateT){
			retVal = true;
		} else if (dateT == null){
			retVal = false;
		} else if (!(dateT instanceof DateTime)){
			retVal = false;
		} else {
			DateTime dt = (DateTime)dateT;
			
			// Equal only when flag, GMT value and offset all match; the same GMT value with
			// offsets 0 and 60 compares unequal.
			if ( (this.isUnknown() == dt.isUnknown()) &&
				(this.getGmtTime() == dt.getGmtTime()) &&
				(this.getOffset() == dt.getOffset()) ){
				retVal = true;
			} else {
				retVal = false;
			}
		}
			
		return retVal;
	}
}
