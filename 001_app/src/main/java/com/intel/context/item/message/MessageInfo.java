package com.intel.context.item.message;

import com.google.gson.annotations.SerializedName;

/**
 * <code>MessageInfo</code> represents a message with its content
 * <code>String</code> and its date <code>String</code>.
 */
public class MessageInfo {

	@SerializedName("message")
	private String mMessage = null;
	@SerializedName("date")
	private String mDate = null;

	/**
	 * Both values go through their setters. A null message fails first, then a null date, so every
	 * instance holds two non-null strings.
	 */
	public MessageInfo(String message, String date) {
		setMessage(message);
		setDate(date);
	}

	/**
	 * Get the message String
	 * 
	 * @return the message
	 */
	public final String getMessage() {
		return mMessage;

	}

	/**
	 * Set the message field
	 * 
	 * @param aMessage
	 */
	public final void setMessage(String aMessage) {
		if (aMessage == null) {
			throw new IllegalArgumentException(
					"Message 'message' parameter can not be null");
		}
		this.mMessage = aMessage;
	}

	/**
	 * Get the message date
	 * 
	 * @return the date
	 */
	public final String getDate() {
		return mDate;
	}

	/**
	 * Set the date field
	 * 
	 * @param aDate
	 */
	public final void setDate(String aDate) {
		if (aDate == null) {
			throw new IllegalArgumentException(
					"Message 'date' parameter can not be null");
		}

		// The date is kept as the given text, and its format is not checked.
		this.mDate = aDate;
	}

}
