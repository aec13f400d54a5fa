package com.intel.context.item;

import com.google.gson.annotations.SerializedName;

import com.intel.context.item.call.ContactInfo;
import com.intel.context.item.call.NotificationType;

import java.util.NoSuchElementException;

/**
 * Class representing call context unit.
 *
 */
final public class Call extends Item
{
	/**
	 * Optional and unchecked: getCaller returns null when unset, unlike the other optional
	 * getters, which throw.
	 */
	@SerializedName("caller")
	private String mCaller;

	@SerializedName("notificationType")
	private NotificationType mNotificationType;
	
	/**
	 * Null until setContactName is called.
	 */
	@SerializedName("contactInfo")
	private ContactInfo mContactInfo;
	
	@SerializedName("ringQuantity")
	private Integer mRingQuantity;
	
	@SerializedName("missedQuantity")
	private Integer mMissedQuantity;

	/**
	 * Initializes Call context.
	 * <p/>
	 * @param quantity  Number of rings during this call unit.
	 * @param notificationType  Type of call.
	 */
	public Call(int quantity, NotificationType notificationType)
	{
		// Ring quantity and notification type are always set here, so only caller, contact info
		// and missed quantity start out unset.
		setRingQuantity (quantity);
		setNotificationType (notificationType);
	}

	/**
	 * Gets caller identifier as String.
	 *
	 */
	final public String getCaller()
	{
		return mCaller;
	}

	/**
	 * Optionally setup caller identifier as String
	 * <p/>
	 * @param caller  String identifier of caller.
	 */
	final public void setCaller(String caller)
	{
		mCaller = caller;
	}

	/**
	 * Sets call notification type
	 * <p/>
	 * @param notificationType Type of notification
	 */
	final public void setNotificationType(NotificationType notificationType)
	{
		if (notificationType == null)
		{
			throw new IllegalArgumentException ("Call 'notificationType' parameter can not be null");
		}

		mNotificationType = notificationType;
	}

	/**
	 * Gets type of call notification.
	 *
	 */
	final public NotificationType getNotificationType()
	{

		return mNotificationType;
	}

	/**
	 * Optionally setup the contact full name
	 *
	 * @param contactName String with call contact name.
	 */
	final public void setContactName(String contactName)
	{
		// Replaces any previous contact info. Even a null name creates an object, so
		// getContactName stops throwing after any call.
		mContactInfo = new ContactInfo(contactName);
	}

	/**
	 * Gets the name of the caller contact.
	 *
	 * @throws NoSuchElementException If contactInfo is not available
	 */
	final public String getContactName()
	{
		if(mContactInfo==null)
			throw new NoSuchElementException("contactInfo Unavailable");

		return mContactInfo.getName();
	}

	/**
	 * Sets number of rings.
	 *
	 * @param ringQuantity  Number of rings
	 */
	final public void setRingQuantity(int ringQuantity)
	{
		mRingQuantity=ringQuantity;
	}


	/**
	 * Gets quantity of rings.
	 *
	 * @throws NoSuchElementException If ringQuantity is not available
	 */
	final public int getRingQuantity()
	{
		if(mRingQuantity==null)
			throw new NoSuchElementException("ringQuantity Unavailable");

		return mRingQuantity;
	}

	/**
	 * Sets number of missed calls.
	 *
	 * @param missedQuantity  Number of missed calls.
	 */
	final public void setMissedQuantity(int missedQuantity)
	{
		mMissedQuantity=missedQuantity;
	}

	/**
	 * Gets number of missed calls.
	 *
	 * @throws NoSuchElementException If missedQuantity is not available
	 */
	final public int getMissedQuantity()
	{
		// Missed quantity is never set by the constructor, so this throws until setMissedQuantity
		// is called.
		if(mMissedQuantity==null)
			throw new NoSuchElementException("missedQuantity Unavailable");

		return mMissedQuantity;
	}

	@Override
	final public String getContextType()
	{
		return ContextType.CALL.getIdentifier ();
	}
}
