package com.intel.context.item.contactslist;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.NoSuchElementException;

/**
 * Constructs a Contact object for use in publishers and subscribers.
 */
public final class Contact {

    /**
     * The name is the only required field. Every other field starts null, and its getter throws
     * NoSuchElementException until it is set.
     */
    @SerializedName("name")
    private String mName = null;

    @SerializedName("address")
    private Address mAddress = null;

    @SerializedName("phone")
    private Phone mPhone = null;

    @SerializedName("email")
    private Email mEmail = null;

    @SerializedName("events")
    private List<ContactRelatedEvent> mEvents = null;

    @SerializedName("relationships")
    private List<ContactRelationship> mRelationships = null;

    /**
     * Creates a Contact object by assigning name.
     *
     * @param name Contacts name.
     */
    public Contact(String name) {
        // Goes through setName, so a null name fails here with IllegalArgumentException and no
        // Contact is built.
        setName(name);
    }

    /**
     * Assigns given Address object to contacts address info.
     *
     * @param address Assigned address of contact.
     */
    public final void setAddress(Address address) {
        // Null is accepted, and all three address getters then throw.
        this.mAddress = address;
    }

    /**
     * Assigns given Email object to contacts email info.
     *
     * @param email Assigned email of contact.
     */
    public final void setEmail(Email email) {
        // Null is accepted, and the email getters then throw.
        this.mEmail = email;
    }

    /**
     * Assigns ContactRelatedEvent objects as a List.
     *
     * @param events Contact's events
     */
    public final void setEvents(List<ContactRelatedEvent> events) {
        // Stores the given list itself, so later changes made by the caller show through
        // getEvents.
        this.mEvents = events;
    }

    /**
     * Assigns Phone object to contacts phone info.
     *
     * @param phone
     */
    public final void setPhone(Phone phone) {
        // Null is accepted, and the phone getters then throw.
        this.mPhone = phone;
    }

    /**
     * Assigns ContactRelationship objects as a list to contacts
     * mRelationships field.
     *
     * @param relationships
     */
    public final void setRelationships(List<ContactRelationship> relationships) {
        this.mRelationships = relationships;
    }

    /**
     * Assigns given String value to contacts name field.
     *
     * @param name If it is null value, {@link IllegalArgumentException} occurs.
     */
    public final void setName(String name) {
        // The constructor also routes through this check, so getName never returns null.
        if (name == null) {
            throw new IllegalArgumentException("contacts 'name' parameter  can not be null");
        }
        this.mName = name;
    }

    /**
     * Returns Contacts
     * name
     *
     * @return Contacts name.
     */
    public final String getName() {
        return mName;
    }

    /**
     * Returns contacts home address.
     *
     * @return Contacts home address.
     * @throws NoSuchElementException If there is no such value, it throws
     * {@link NoSuchElementException}
     */
    public final List<String> getHomeAddresses() {
        // Two failures share one exception type. A missing Address object throws here with
        // "address Unavailable", while a present Address with no home list throws from Address
        // with its own message.
        if (mAddress == null) {
            throw new NoSuchElementException("address Unavailable");
        }
        return mAddress.getHomeAddress();
    }

    /**
     * Returns contacts work address.
     *
     * @return Contacts work address.
     * @throws NoSuchElementException If there is no such value, it throws
     * {@link NoSuchElementException}
     */
    public final List<String> getWorkAddresses() {
        if (mAddress == null) {
            throw new NoSuchElementException("address Unavailable");
        }
        return mAddress.getWorkAddress();
    }

    /**
     * Returns contacts other addresses.
     *
     * @return Contacts other addresses.
     * @throws NoSuchElementException If there is no such value, it throws
     * {@link NoSuchElementException}
     */
    public final List<String> getOtherAddresses() {
        if (mAddress == null) {
            throw new NoSuchElementException("address Unavailable");
        }
        return mAddress.getOtherAddress();
    }

    /**
     * Returns contacts personal email address.
     *
     * @return Contacts personal email address.
     * @throws NoSuchElementException
     */
    public final List<String> getPersonalEmails() {
        // Uses the same two-step check as the address getters: a missing Email throws here, and a
        // missing list throws from Email.
        if (mEmail == null) {
            throw new NoSuchElementException("email Unavailable");
        }
        return mEmail.getPersonalEmail();
    }

    /**
     * Returns contacts work email.
     *
     * @return Contacts work email address.
     * @throws NoSuchElementException If there is no such value, it throws
     * {@link NoSuchElementException}
     */
    public final List<String> getWorkEmails() {
        if (mEmail == null) {
            throw new NoSuchElementException("email Unavailable");
        }
        return mEmail.getWorkEmail();
    }

    /**
     * Returns contacts other email address.
     *
     * @return Contacts other email address.
     * @throws NoSuchElementException If there is no such value, it throws
     * {@link NoSuchElementException}
     */
    public final List<String> getOtherEmails() {
        if (mEmail == null) {
            throw new NoSuchElementException("email Unavailable");
        }
        return mEmail.getOtherEmail();
    }

    /**
     * Returns contacts home phone number.
     *
     * @return Contacts home phone number.
     * @throws NoSuchElementException
     */
    public final List<String> getHomePhones() {
        // Uses the same two-step check for Phone: a missing Phone throws here, and a missing list
        // throws from Phone.
        if (mPhone == null) {
            throw new NoSuchElementException("phone Unavailable");
        }
        return mPhone.getHomePhone();
    }

    /**
     * Returns contacts mobile phone number.
     *
     * @return Contacts mobile phone number.
     * @throws NoSuchElementException If there is no such value, it throws
     * {@link NoSuchElementException}
     */
    public final List<String> getMobilePhones() {
        if (mPhone == null) {
            throw new NoSuchElementException("phone Unavailable");
        }
        return mPhone.getMobilePhone();
    }

    /**
     * Returns contacts work phone number
     *
     * @return Contacts work phone number.
     * @throws NoSuchElementException If there is no such value, it throws
     * {@link NoSuchElementException}
     */
    public final List<String> getWorkPhones() {
        if (mPhone == null) {
            throw new NoSuchElementException("phone Unavailable");
        }
        return mPhone.getWorkPhone();
    }

    /**
     * Returns contacts other phone information.
     *
     * @return Contacts other phone information.
     * @throws NoSuchElementException If there is no such value, it throws
     * {@link NoSuchElementException}
     */
    public final List<String> getOtherPhones() {
        if (mPhone == null) {
            throw new NoSuchElementException("phone Unavailable");
        }
        return mPhone.getOtherPhone();
    }

    /**
     * Returns contacts events information.
     *
     * @return Contacts events information.
     * @throws NoSuchElementException If there is no such value, it throws
     * {@link NoSuchElementException}
     */
    public final List<ContactRelatedEvent> getEvents() {
        // An empty events list is returned as is; only a null list throws.
        if (mEvents == null) {
            throw new NoSuchElementException("events Unavailable");
        }
        return mEvents;
    }

    /**
     * Returns contacts relationships information.
     *
     * @return Contacts relationships information as a List.
     * @throws NoSuchElementException If there is no such value, it throws
     * {@link NoSuchElementException}
     */
    public final List<ContactRelationship> getRelationships() {
        // Follows the same rule as events: only a null list throws, and an empty one is returned.
        if (mRelationships == null) {
            throw new NoSuchElementException("relationships Unavailable");
        }
        return mRelationships;
    }

}
