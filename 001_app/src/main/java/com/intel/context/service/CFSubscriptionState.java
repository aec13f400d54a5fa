/*
 * Reports the outcome of a subscription request as a message, an action code and a status code,
 * and moves it across processes as a Parcelable. Each enum constant carries an int code equal to
 * its declaration position, so the int setters rebuild a constant by indexing values().
 * writeToParcel writes the message, action code and status code in that order. The parcel
 * constructor fills undefined defaults and then reads the three back in that same order.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

public class CFSubscriptionState implements Parcelable {
	
	public static enum CFActionCode {
		 ACODE_ADD_ITEM_OBSERVER				(0),
		 ACODE_REMOVE_ITEM_OBSERVER				(1),
		 ACODE_REMOVE_ALL_ITEM_OBSERVER			(2),		 
		 ACODE_IDENTIFIER_NOT_AVAILABLE			(3),		 		 
		 ACODE_UNDEFINED_ACTION_CODE			(4);
		
		/**
		 * Matches the constant's ordinal, e.g. ACODE_REMOVE_ITEM_OBSERVER holds 1; readFromParcel
		 * depends on that match.
		 */
		int code;
		CFActionCode(int code) {
			this.code = code;
		}
		public final int getCode() { return this.code; }
	} 
	
	public static enum CFActionStatus {
		 ASTATUS_SUBSCRIPTION_OK					(0),
		 ASTATUS_SUBSCRIPTION_REMOVED_OK			(1),
		 ASTATUS_ALL_SUBSCRIPTION_REMOVED_OK		(2),
		 ASTATUS_START_FRAMEWORK_OK					(3),
		 ASTATUS_SUBSCRIPTION_ERROR					(4),
		 ASTATUS_SUBSCRIPTION_REMOVED_ERROR			(5),
		 ASTATUS_SOURCE_NOT_ACTIVATED				(6),
		 ASTATUS_ALL_SUBSCRIPTION_REMOVED_ERROR		(7),
		 ASTATUS_ACTIVATING_CONTEXT_ERROR			(8),
		 ASTATUS_LOADING_CONTEXT_ERROR				(9),
		 ASTATUS_IDENTIFIER_NOT_AVAILABLE			(10),
		 ASTATUS_UNDEFINED_ACTION_STATUS			(11);
		
		int code;
		CFActionStatus(int code) {
			this.code = code;
		}
		
		public final int getCode() { 
			return this.code; 
		}
	} 
	
	public void setActionCode (int val) {
		// Maps a code back to a constant by position, so 2 gives ACODE_REMOVE_ALL_ITEM_OBSERVER; a
		// value below 0 or above 4 throws ArrayIndexOutOfBoundsException.
		this.action_code = CFActionCode.values()[val];		
	}
	
	public void setActionStatus (int val) {
		// Same lookup over the twelve statuses, so valid values run from 0 to 11; for example 6
		// gives ASTATUS_SOURCE_NOT_ACTIVATED.
		this.status_code = CFActionStatus.values()[val];		
	}
	
	/*
	 * Data
	 */	
	public String message;
	public CFActionCode action_code;
	public CFActionStatus status_code;
	
	public CFSubscriptionState() {
		this.message = new String("Empty default message");
		this.action_code = CFActionCode.ACODE_UNDEFINED_ACTION_CODE;
		this.status_code = CFActionStatus.ASTATUS_UNDEFINED_ACTION_STATUS;
	}
	
	
	
	public CFSubscriptionState(CFActionCode action_code, CFActionStatus status_code, String message) {
		this.message = message;
		this.action_code = action_code;
		this.status_code = status_code;
	
	}
	
	CFSubscriptionState(Parcel in)
	{
		this.action_code = CFActionCode.ACODE_UNDEFINED_ACTION_CODE;
		this.status_code = CFActionStatus.ASTATUS_UNDEFINED_ACTION_STATUS;
		
		readFromParcel(in);
	}
	
	/*
	 * Implement the Parcelable interface
	 */
	public static final Parcelable.Creator<CFSubscriptionState> CREATOR = new Parcelable.Creator<CFSubscriptionState>() {
        public CFSubscriptionState createFromParcel(Parcel in) {
            return new CFSubscriptionState(in);
        }
 
        public CFSubscriptionState[] newArray(int size) {
            return new CFSubscriptionState[size];
        }
    };

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString( this.message );
		dest.writeInt( this.action_code.getCode());
		dest.writeInt( this.status_code.getCode());
	}
	
	private void readFromParcel(Parcel in) {
		this.message = in.readString();

		int action_value = in.readInt();
		int status_value = in.readInt();
	
		this.setActionCode(action_value);
		this.setActionStatus(status_value);
		
		// Writes the read value into the field of the shared enum constant; since each code equals
		// its ordinal, it stores the value the constant already holds.
		this.action_code.code = action_value;
		this.status_code.code = status_value;
	}

	public void setMessage(String val) {
		this.message = val;
	}
	
	public void setActionCode(CFActionCode val) {
		this.action_code = val;
	}
	
	public CFActionCode getActionCode() {
		return this.action_code;
	}
	
	public void setActionStatus(CFActionStatus val) {
		this.status_code = val;
	}
	
	public CFActionStatus getActionStatus() {
		return this.status_code;
	}
}
