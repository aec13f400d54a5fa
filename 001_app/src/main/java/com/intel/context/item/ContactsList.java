package com.intel.context.item;

import com.google.gson.annotations.SerializedName;

import com.intel.context.item.contactslist.Contact;

import java.util.List;

/**
 * The ContactsList context class represents the contacts stored in the user account.
 *
 */
final public class ContactsList extends Item
{
	@SerializedName("contacts")
	private List<Contact> mContacts;

	/**
	 * Creates ContactsList instance
	 * @param contacts List of contacts {@link Contact}
	 */
	public ContactsList(List<Contact> contacts)
	{
		setContacts (contacts);
	}

	/**
	 * Get the list of contacts
	 * @return List of all contacts {@link Contact}
	 */
	final public List<Contact> getContacts()
	{
		return mContacts;
	}

	/**
	 * Set a vector with contacts from the user account
	 * @param contacts List of all contacts {@link Contact}
	 */
	 final public void setContacts(List<Contact> contacts)
	{
		// Null is rejected; the given list is stored, not copied, so later changes by the caller
		// show up here.
		if (contacts == null)
		{
			throw new IllegalArgumentException ("ContactsList 'contacts' parameter can not be null");
		}

		  mContacts = contacts;
	}

	@Override
	final public String getContextType()
	{
		return ContextType.CONTACTS.getIdentifier ();
	}
}
