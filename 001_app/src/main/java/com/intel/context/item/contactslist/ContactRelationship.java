package com.intel.context.item.contactslist;

import com.google.gson.annotations.SerializedName;

import java.util.NoSuchElementException;

/**
 * Holds a related person's name plus a Relationship. Both start null, and setting either back to
 * null makes its getter throw NoSuchElementException again.
 */
public final class ContactRelationship {

    @SerializedName("name")
    private String mName = null;

    @SerializedName("relationship")
    private Relationship mRelationship = null;

    /**
     * Gets the relationships name value.
     *
     * @return Relationships name value.
     * @throws NoSuchElementException If there is no such value, it throws
     * {@link NoSuchElementException}
     */
    public final String getName() {
        if (mName == null) {
            throw new NoSuchElementException("relationship 'name' Unavailable");
        }
        return mName;
    }

    /**
     * Returns relationships information as a Relationship object.
     *
     * @return Relationships information as a Relationship object.
     * @throws NoSuchElementException If there is no such value, it throws
     * {@link NoSuchElementException}
     */
    public final Relationship getRelationship() {
        // The Relationship is checked separately from the name, so an entry may have a name but no
        // Relationship, or the reverse.
        if (mRelationship == null) {
            throw new NoSuchElementException("'relationship' Unavailable");
        }
        return mRelationship;
    }

    /**
     * Assigns given String value to relationships name field.
     *
     *
     * @param name Relationships name
     */
    public final void setName(String name) {
        this.mName = name;
    }

    /**
     * Assigns given Relationship object to Relationship field of
     * ContactRelationship.
     *
     * @param relationship Relationship object.
     */
    public final void setRelationship(Relationship relationship) {
        this.mRelationship = relationship;
    }

}
