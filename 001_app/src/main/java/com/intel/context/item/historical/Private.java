package com.intel.context.item.historical;

import com.intel.context.item.ContextType;
import com.intel.context.item.Item;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A private endpoint item. Its value is an opaque JSON object whose type is
 * identified by a type id.
 *
 * {@link Item}
 *
 */
public final class Private extends Item {

	private String mTypeId = null;
	private JSONObject mValue = null;

	@Override
	public final String getContextType() {
		// The context type is always ContextType.PRIVATE. The type id below only tells private
		// items apart within that type.
		return ContextType.PRIVATE.getIdentifier();
	}

	/**
	 * Sets the type of the private item.
	 * @param typeId Defines the type of the private item.
	 */
	public final void setTypeId(String typeId) {
		mTypeId = typeId;
	}

	/**
	 * Gets the type of the private item.
	 * @return The type of this private item as a String.
	 */
	public final String getTypeId() {
		return mTypeId;
	}

	/**
	 * Sets the value of the private item in the form of a JSONObject.
	 * @param value Value of the private item.
	 * @throws JSONException An exception that is thrown in case the string
	 * argument cannot be converted to a JSON object.
	 */
	public final void setValue(String value) throws JSONException {
		// The string is parsed before assignment, so a JSONException leaves the previous value in
		// place.
		mValue = new JSONObject(value);
	}

	/**
	 * Gets the value of private item as a JSON object.
	 * @return Value of the private item (JSON object).
	 */
	public final JSONObject getValue() {
		// Returns the stored object itself, so changes made through it change this item.
		return mValue;
	}

}
