/*
 * Pairs a DateTime with a constraint type, SPECIFIC or UNCONSTRAINED, and sends both across
 * processes as a Parcelable. Both fields go through writeValue and readValue, so either may be
 * null; the enum travels as a Serializable value and the DateTime as a Parcelable tagged with its
 * class name.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

public class DateTimeConstraint implements Parcelable
{	
	/*
	 * Enum
	 */
	public enum ConstraintType {
		SPECIFIC,
		UNCONSTRAINED
	}
	
	/*
	 * Data
	 */
	public ConstraintType type;
	public DateTime value;
	
	/*
	 * Constructor
	 */
	DateTimeConstraint(Parcel in){
		readFromParcel(in);
	}
	
	public DateTimeConstraint() {
		
	}
	
	public DateTimeConstraint(ConstraintType type, DateTime value) {
		this.type = type;
		this.value = value;
	}
	
	/*
	 * Implement the Parcelable interface
	 */
	public static final Parcelable.Creator<DateTimeConstraint> CREATOR = new Parcelable.Creator<DateTimeConstraint>() {
        public DateTimeConstraint createFromParcel(Parcel in) {
            return new DateTimeConstraint(in);
        }
 
        public DateTimeConstraint[] newArray(int size) {
            return new DateTimeConstraint[size];
        }
    };

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(type);
		dest.writeValue(value);
	}
	
	private void readFromParcel(Parcel in) {
		// Reads in the order writeToParcel wrote; the class loaders let readValue find these
		// types.
		type = (ConstraintType)in.readValue(ConstraintType.class.getClassLoader());
		value = (DateTime)in.readValue(DateTime.class.getClassLoader());
	}
	
	/*
	 * Override Equals method
	 */
	@Override
	public boolean equals(Object dateTimeC)
	{
		boolean retVal;
		
		if (this == dateTimeC){
			retVal = true;
		} else if (dateTimeC == null){
			retVal = false;
		} else if (!(dateTimeC instanceof DateTimeConstraint)){
			retVal = false;
		} else {
			DateTimeConstraint dtc = (DateTimeConstraint)dateTimeC;
			
			if (this.type == dtc.type){
				// Two null values count as equal; otherwise DateTime.equals compares the flag, GMT
				// value and offset.
				if (this.value == null ? dtc.value == null : this.value.equals(dtc.value)){
					retVal = true;
				} else {
					retVal = false;
				}
			} else {
				retVal = false;
			}
		}
		
		return retVal;
	}
}
