/*
 * Wraps a byte identifier that can cross processes as a Parcelable and serve as a map key.
 * setValue keeps a private copy and its length, writeToParcel writes that length ahead of the
 * array, and the parcel constructor checks it before allocating. equals and hashCode look only at
 * the first 15 bytes.
 */
package com.intel.context.service;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

public class DataSetIdent implements Parcelable
{
	/*
	 * Data
	 */
	private int vLength;
	public byte [] value;
	
	/*
	 * Private Constructors
	 */
	private DataSetIdent(Parcel in)
	{
		readFromParcel(in);
	}
	
	/*
	 * Constructor
	 */
	public DataSetIdent()
	{
		
	}
	
	public DataSetIdent(byte [] value)
	{
		setValue(value);
	}
	
	/*
	 * Setter and Getters
	 */
	public void setValue(byte [] value)
	{
		if(value == null)
			return;
		else
		{
			// Copying keeps later changes to the caller's array out of this object; a null input
			// leaves value and vLength unchanged.
			byte [] val = new byte[value.length];
			System.arraycopy(value, 0, val, 0, value.length);
			this.value = val;
			
			vLength = this.value.length;
		}
	}
	
	public byte [] getValue()
	{
		return this.value;
	}
	
	/*
	 * Implement the Parcelable interface
	 */
	public static final Parcelable.Creator<DataSetIdent> CREATOR = new Parcelable.Creator<DataSetIdent>()
	{
		public DataSetIdent createFromParcel(Parcel in )
		{
			return new DataSetIdent(in);
		}
		 
		public DataSetIdent[] newArray(int size)
		{
			return new DataSetIdent[size];
		}
	};
	
	public int describeContents()
	{
		return 0;
	}
	
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(vLength);
		dest.writeByteArray(value != null ? value : new byte[0]);
	}
	
	private void readFromParcel(Parcel in)
	{
		vLength = in.readInt();
		// Bounds the length by the unread bytes before allocating, so a corrupt count like 1000
		// with 20 bytes left throws.
		if (vLength < 0 || vLength > in.dataAvail())
			throw new BadParcelableException("Invalid DataSetIdent length: " + vLength);
		byte [] val = new byte[vLength];
		in.readByteArray(val);
		value = val;
	}
	
	/*
	 * Override the equals and hash code methods so that 2
	 * DataSetIdents can be compared against each other
	 */
	@Override
	public boolean equals(Object dID)
	{
		if(dID != null && dID.getClass() == DataSetIdent.class)
		{
			byte [] m = getValue();
			byte [] o = ((DataSetIdent)dID).getValue();
			if(m == null || o == null)
				return m == o;
			// Values of 20 and 30 bytes that share their first 15 both give n = 15 and compare
			// equal; values of 3 and 4 bytes give different n.
			int n = Math.min(15, m.length);
			if(n != Math.min(15, o.length))
				return false;
			
			// Only the first 15 bytes are compared
			for(int i=0; i<n; i++)
			{
				if(m[i] != o[i])
					return false;
			}
			
			return true;
		}
		else
			return false;
	}

	@Override
	public int hashCode()
	{
		int result = 0;
		if(getValue() == null)
			return result;
		for(int i=0; i<Math.min(15, getValue().length); i++)
		{
			// Sums signed bytes, so {1, 2, 3} gives 6 and 0xFF adds -1; values that are equal here
			// always share this sum.
			result += getValue()[i];
		}
		
		return result;
	}	
}
